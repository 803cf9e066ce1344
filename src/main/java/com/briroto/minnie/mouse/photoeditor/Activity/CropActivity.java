/*
 * Shows the image named by the "image_uri" extra in a crop view, lets the user switch the crop
 * frame between free and fixed ratios, and saves the result when the done button is pressed.
 * onCreate reads the path first; initViews then binds every button to one shared listener and
 * loads the image through a media scan, which gives the view a content Uri. Saving runs in an
 * AsyncTask. It writes a private PNG, copies it to the shared Pictures folder, and hands the
 * resulting path on through the fields croppedFile and savedImagePath, which the background step
 * sets before they are read.
 */
package com.briroto.minnie.mouse.photoeditor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Lets the user choose a crop ratio over the image passed in "image_uri", saves the crop, and
 * returns the saved copy's path to the caller that asked for a result, else opens MagicActivity
 * with it.
 */
public class CropActivity extends AdBaseActivity {

    /**
     * Ratio buttons that cropModeClickListener matches by reference; each click sets the matching
     * CropMode on cropImageView.
     */
    private TextView freeCropButton, crop11Button, crop43Button, crop169Button, crop34Button, crop916Button;
    private CropImageView cropImageView;
    /**
     * Log tag taken from the runtime class, so it reads "CropActivity" here.
     */
    String tag = getClass().getSimpleName();
    /**
     * Filesystem path from the "image_uri" extra, set by readImagePath and passed to new File in
     * loadSourceImage.
     */
    private String imagePath;
    Button doneButton;
    /**
     * Private PNG in getFilesDir(), assigned in doInBackground just before saveCroppedImage, which
     * needs it set.
     */
    File croppedFile;
    /**
     * Path handed on after a save: the public Pictures copy, or croppedFile's own path when the
     * copy fails.
     */
    String savedImagePath;

    // copy File
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        // Copies the bytes of sourceFile into destFile with one channel transfer, creating missing
        // parent folders and the target file first. An existing destFile is overwritten because
        // FileOutputStream truncates it. Closing happens in the finally block, so it is attempted
        // even when the transfer throws.
        FileChannel source = null;
        FileChannel destination = null;
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Passing source.size() as the count asks for the whole file, written from position 0
            // of the destination.
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    // Reads the source image path from the intent extras; finishes if there is none.
    private void readImagePath() {
        // Missing extras and a missing key both leave imagePath null, which the check below treats
        // like an empty string.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("image_uri")) {
                imagePath = extras.getString("image_uri");
                LogUtils.debug(tag, "file_path:" + imagePath);
            }
        }

        if (imagePath == null || imagePath.length() == 0) {
            LogUtils.debug(tag, "finish!!!");
            // finish() only schedules the close, so onCreate still goes on into initViews;
            // loadSourceImage then fails on the null path inside its own try and shows the load
            // error.
            finish();
        }
    }

    /**
     * One listener serves the done button and all six ratio buttons, which it tells apart by
     * comparing the clicked view with the stored fields.
     */
    View.OnClickListener cropModeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {


            boolean permissionMissing = false;

            // Without storage permission, the click only triggers a permission request and is
            // otherwise dropped, so the user has to tap again after granting it.
            if (!hasStoragePermission()) {
                permissionMissing = true;
                requestStoragePermission(AppConstants.STORAGE_PERMISSION);
            }

            if (!permissionMissing) {
                if (view == doneButton) {
                    try {
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {

                                try {
                                    // The name uses whole seconds, so 5999 ms gives
                                    // "cropped_5.png", and two saves within the same second share
                                    // a name, the later one overwriting the file.
                                    croppedFile = new File(getFilesDir(), "cropped_" + System.currentTimeMillis() / 1000 + ".png");
                                    saveCroppedImage();

                                    // This passes on the public copy's path, not the private file:
                                    // back as "cropp_path" to an editor that asked for a result,
                                    // else to a new MagicActivity under the "image_uri" key this
                                    // activity reads.
                                    if (getCallingActivity() != null) {
                                        setResult(RESULT_OK, new Intent().putExtra("cropp_path", savedImagePath));
                                    } else {
                                        Intent i = new Intent(getApplicationContext(), MagicActivity.class);
                                        i.putExtra("image_uri", savedImagePath);
                                        startActivity(i);
                                    }

                                    // Closing here either returns to the caller or leaves the new
                                    // MagicActivity on top; onPostExecute checks isFinishing to
                                    // choose the failure toast.
                                    finish();


                                } catch (Exception e) {
                                    // An exception from saving or handing on the path lands here
                                    // and skips finish().
                                    LogUtils.reportError(getHostActivity(), "cropped_", e);
                                }

                                return null;
                            }

                            // Hides progress once the background work is done
                            protected void onPostExecute(Void res) {
                                super.onPostExecute(res);
                                showLoadingIndicator(false);
                                // When doInBackground threw before reaching its own finish(),
                                // the crop screen stays open and says the save failed.
                                if (!CropActivity.this.isFinishing()) {
                                    Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Shows progress on the UI thread before doInBackground begins.
                                showLoadingIndicator(true);
                            }
                        }.execute();
                    } catch (Exception e) {
                        // Catches failures in creating or starting the task itself, not in its
                        // background work.
                        LogUtils.reportError(getHostActivity(),"cropped_", e);
                    }
                } else if (view == freeCropButton) {
                    try {
                        // FREE lets the frame take any shape; the other branches lock it to a
                        // width:height ratio such as 4:3 or 9:16.
                        cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    } catch (Exception e) {
                        LogUtils.printError(e);
                    }
                } else if (view == crop11Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    } catch (Exception e) {
                        LogUtils.printError(e);
                    }
                } else if (view == crop43Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    } catch (Exception e) {
                        LogUtils.printError(e);
                    }
                } else if (view == crop169Button) {
                    try {

                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);

                    } catch (Exception e) {
                        LogUtils.printError(e);
                    }
                } else if (view == crop34Button) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    } catch (Exception e) {
                        LogUtils.printError(e);
                    }
                } else if (view == crop916Button) {
                    try {

                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);

                    } catch (Exception e) {
                        LogUtils.printError(e);
                    }
                }
            }
        }
    };

    private void initViews() {
        // The done button shares the ratio buttons' listener, which checks for it by identity
        // before the ratio cases.
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(cropModeClickListener);

        cropImageView = (CropImageView) findViewById(R.id.cropimageview);

        // Initialize components of the app
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        // Square is the starting frame, matching the 1:1 button; handles stay visible, while guide
        // lines appear only during a touch.
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        cropImageView.setFrameColor(ContextCompat.getColor(getHostActivity(), R.color.frame));
        cropImageView.setHandleColor(ContextCompat.getColor(getHostActivity(), R.color.handle));
        cropImageView.setGuideColor(ContextCompat.getColor(getHostActivity(), R.color.guide));

        freeCropButton = (TextView) findViewById(R.id.free_crop_btn);
        crop11Button = (TextView) findViewById(R.id.crop_11_btn);
        crop43Button = (TextView) findViewById(R.id.crop_43_btn);
        crop169Button = (TextView) findViewById(R.id.crop_169_btn);
        crop34Button = (TextView) findViewById(R.id.crop_34_btn);
        crop916Button = (TextView) findViewById(R.id.crop_916_btn);

        freeCropButton.setOnClickListener(cropModeClickListener);
        crop11Button.setOnClickListener(cropModeClickListener);
        crop43Button.setOnClickListener(cropModeClickListener);
        crop169Button.setOnClickListener(cropModeClickListener);
        crop34Button.setOnClickListener(cropModeClickListener);
        crop916Button.setOnClickListener(cropModeClickListener);

        // Loading starts last, so cropImageView is already configured and its listeners are
        // attached when the image arrives.
        loadSourceImage();
    }

    /**
     * Writes the crop as a PNG into the app's files directory, where the quality value has no
     * effect for lossless PNG. It then copies the file into a subfolder of the public Pictures
     * directory and stores that path in savedImagePath, or the private path when the copy fails.
     * It returns the private path.
     */
    private String saveCroppedImage() {
        // save cropped bitmap to the app's files directory
        Bitmap cropBitmap = cropImageView.getCroppedBitmap();

        // try-with-resources closes the stream after compress; an IOException here is only
        // printed, so the copy below still runs on whatever was written.
        try (FileOutputStream out = new FileOutputStream(croppedFile)) {
            cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppUtils.notifyFileSaved(getHostActivity(), croppedFile);
        // This second timestamp is read separately, so the public name can differ from
        // croppedFile's by one second when the clock ticks over between the two reads.
        String name = "cropped_" + System.currentTimeMillis() / 1000 + ".png";
        LogUtils.debug(tag, "crop_path:" + croppedFile.getAbsolutePath());
        // The public copy goes into a fixed subfolder of the shared Pictures directory; copyFile
        // creates that folder on first use.
        savedImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Micky Mouse Photo Editor/" + name;
        File imgFile = new File(savedImagePath);
        try {
            copyFile(croppedFile, imgFile);
        } catch (IOException e1) {
            e1.printStackTrace();
            // Without the public copy, the private crop is the one handed on.
            savedImagePath = croppedFile.getAbsolutePath();
        }
        // The caller in doInBackground ignores this return value; the path it hands on is
        // savedImagePath.
        return croppedFile.getAbsolutePath();
    }

    /**
     * Loads imagePath into the crop view by first asking the media scanner for the file, whose
     * completion callback supplies a content Uri that cropImageView.startLoad accepts. The load is
     * posted with runOnUiThread because the scan callback is not tied to the UI thread. The
     * loading indicator switched on here is cleared by the load callbacks.
     */
    private void loadSourceImage() {
        LogUtils.debug(tag, "file_path:" + imagePath);
        try {
            showLoadingIndicator(true);

            File imageFile = new File(imagePath);
            // Only an existing regular file is scanned; a directory or a missing path skips the
            // load.
            if (imageFile.isFile()) {
                MediaScannerConnection.scanFile(getHostActivity(), new String[]{imageFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                // A null Uri means the scanner gave no entry for the file, and
                                // nothing is loaded.
                                if (uri != null) {
                                    try {
                                        getHostActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                LogUtils.debug(tag, "picUri : " + uri);
                                                try {
                                                    cropImageView.startLoad(uri, new LoadCallback() {
                                                        @Override
                                                        public void onError() {
                                                            showLoadingIndicator(false);
                                                            // A load error clears the indicator and shows a
                                                            // message through permissionHelper, which is
                                                            // inherited, since this class does not declare it.
                                                            permissionHelper.showMessage(getHostActivity(), getString(R.string.Fail_to_load_image));
                                                        }

                                                        @Override
                                                        public void onSuccess() {
                                                            showLoadingIndicator(false);
                                                        }
                                                    });

                                                } catch (Exception ex) {
                                                    LogUtils.reportError(getHostActivity(), tag, ex);
                                                }
                                            }
                                        });
                                    } catch (Exception ex) {
                                        LogUtils.reportError(getHostActivity(), tag, ex);
                                        showLoadingIndicator(false);
                                        permissionHelper.showMessage(getHostActivity(), getString(R.string.Fail_to_load_image));
                                    }
                                }
                            }
                        });
            }
        } catch (Exception ex) {
            // Catches failures before the scan starts, such as new File on a null path.
            LogUtils.reportError(getHostActivity(), tag, ex);
            showLoadingIndicator(false);
            permissionHelper.showMessage(getHostActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result delivered back to this activity hides the loading indicator, whatever the
        // request code.
        showLoadingIndicator(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen is set before setContentView, so the layout is shown without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);

        // The path must be read before initViews, whose last step loads it.
        readImagePath();

        initViews();


        // Ads are set up after the views, so the banner can find R.id.adLayout in the inflated
        // layout.
        if (AppUtils.shouldLoadAds(getHostActivity())) {
            setupBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The banner is removed before super.onDestroy, and a failure there is only logged, so
            // destruction still completes.
            removeBannerAd(true);

        } catch (Exception ex) {
            LogUtils.printError(ex);
        }
        super.onDestroy();

    }

}
