/*
 * Runs a photo-editing screen: the image path from the "image_uri" extra is loaded into
 * mainButton, stickers are stacked over it as StickerView children of canvasView, and the next
 * button renders mainFrame to a bitmap, saves it and opens CropActivity with the saved path.
 * Stickers reach the canvas through an "ACTION_DASH" broadcast carrying a "sticker_path" extra;
 * the receiver loads that file through ImageLoader and addStickerFromBitmap adds and selects it.
 * onCreate also starts background work: listing emoji assets for the sticker dialog, then copying
 * the "sticker" asset folder to ShareUtils.appFolderPath and extracting the zip found at zipPath
 * into outputDir. selectedSticker holds the one sticker in edit mode, and most actions call
 * clearSelection first; modified decides whether a back press asks to save.
 */
package com.briroto.minnie.mouse.photoeditor.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briroto.minnie.mouse.photoeditor.R;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.SpaceItemDecoration;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.sticker.StickerView;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.touch.MultiTouchListener;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.touch.TouchCallback;
import com.briroto.minnie.mouse.photoeditor.adapter.EmojiAdapter;
import com.briroto.minnie.mouse.photoeditor.options.Setting;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Edit_photo extends AdBaseActivity implements View.OnClickListener {

    /**
     * Set only from the "image_uri" extra in onCreate and handed to Glide to fill mainButton.
     */
    String imagePath;
    ImageView lockButton;
    ImageView mainButton;
    /**
     * The layout that SaveLayoutTask renders when the next button is tapped; it is always
     * touch-handled, unlike mainButton.
     */
    RelativeLayout mainFrame;

    /**
     * Parent of every StickerView; addStickerFromBitmap adds to it and a sticker's delete callback
     * removes from it.
     */
    RelativeLayout canvasView;

    /**
     * True while mainButton has no touch listener. It starts true, so the photo stays fixed until
     * the lock button is tapped.
     */
    boolean locked = true;
    ImageView celebrityButton;
    ImageView menButton;
    ImageView womenButton;
    ImageView kidsButton;
    ImageView otherButton;
    ImageView nextButton;

    /**
     * Set by every click that reaches onClick and by the dialog's save button; onBackPressed shows
     * the save dialog instead of leaving while it is true.
     */
    boolean modified = false;

    /**
     * Assigned only in initImageLoader, which the sticker receiver calls right before
     * loadStickerImage reads it.
     */
    ImageLoader imageLoader;

    /**
     * At most one sticker dialog exists; showStickerDialog dismisses and drops the previous one
     * before building a new one.
     */
    private Dialog stickerDialog;
    Uri stickerUri;
    /**
     * The single sticker shown in edit mode; selectSticker and the onEdit callback switch the old
     * one off before switching the new one on.
     */
    private StickerView selectedSticker;
    /**
     * Kept so dismissSaveDialog can close an earlier dialog before showSaveChangesDialog builds
     * another.
     */
    private android.support.v7.app.AlertDialog saveDialog;

    /**
     * Both paths are filled in onCreate from ShareUtils.appFolderPath; extractStickerZip unpacks
     * zipPath into outputDir.
     */
    String outputDir;
    String zipPath;
    /**
     * stickerFolder names the zip and the folder made in onCreate; assetsFolder names the asset
     * folder copied by copyAssetsToDisk.
     */
    String stickerFolder = "sticker";
    String assetsFolder = "sticker";
    /**
     * Passed unchanged to AppUtils.saveBitmap as quality, format and file name for the rendered
     * layout.
     */
    private int saveQuality = 100;
    private String saveFormat = "png";
    private String saveFileName = "temp";
    /**
     * Renders the layout given to execute into a bitmap on a worker thread, saves it, and on the
     * UI thread opens CropActivity with the saved path or shows a failure toast.
     */
    private class SaveLayoutTask extends AsyncTask<RelativeLayout, String, String>
    {

        final boolean cropAfter;
        final boolean keepAspect;

        public SaveLayoutTask(boolean cropAfter, final boolean keepAspect)
        {
            this.cropAfter = cropAfter;
            this.keepAspect = keepAspect;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Shown before the render starts; onPostExecute hides it again on both the success and
            // the failure path.
            showLoadingIndicator(true);
        }

        @Override
        protected String doInBackground(RelativeLayout... params)
        {
            // Stays null when the render gives no bitmap or anything throws, which onPostExecute
            // treats as a failed save.
            String path = null;
            try
            {
                // params[0] is the layout passed to execute; onClick always passes mainFrame.
                Bitmap bmp = AppUtils.getBitmapFromView(params[0]);
                if (bmp != null)
                {
                    path = AppUtils.saveBitmap(getHostActivity(), bmp, saveFileName, saveQuality, saveFormat);
                }
            }
            catch (Exception e)
            {
                LogUtils.reportException(getHostActivity(), "SaveFilesTask", e);
            }
            return path;
        }

        @Override
        protected void onPostExecute(String resultPath) {
            super.onPostExecute(resultPath);

            try {
                showLoadingIndicator(false);
                // A null or empty result counts as failure, so only a real saved path is forwarded
                // to CropActivity.
                if (resultPath != null && resultPath.length() != 0)
                {
                    Intent iCrop = new Intent(getApplicationContext(), CropActivity.class);
                    // Sent under the same "image_uri" key this activity reads its own input from.
                    iCrop.putExtra("image_uri", resultPath);
                    startActivity(iCrop);
                }
                else
                {
                    Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e)
            {
                // Any failure while starting CropActivity also ends in the failed-to-save toast,
                // so the user sees one message either way.
                Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                LogUtils.logException(e);
            }
        }
    }
    /**
     * Toggles whether the photo in mainButton can be moved: unlocking attaches a
     * MultiTouchListener, locking removes it, and the button icon follows the state.
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            clearSelection();
            if(view==lockButton)
            {
                if(locked)
                {
                    locked = false;

                    lockButton.setImageResource(R.drawable.btn_unlock);
                    // A fresh MultiTouchListener is made on each unlock, and it forwards touches
                    // to touchListener so moving the photo also clears sticker selection.
                    mainButton.setOnTouchListener(new MultiTouchListener(touchListener));
                }
                else
                {
                    locked = true;
                    lockButton.setImageResource(R.drawable.btn_lock);
                    // Removing the listener is what locks the photo; no MultiTouchListener stays
                    // attached to mainButton.
                    mainButton.setOnTouchListener(null);
                }
            }
        }
    };
    /**
     * Gets every touch that a MultiTouchListener passes on from mainFrame or an unlocked
     * mainButton, and drops sticker edit mode on each one.
     */
    TouchCallback touchListener = new TouchCallback() {
        @Override
        public void onTouched(View v, MotionEvent event) {

            clearSelection();

            if(event.getAction()==MotionEvent.ACTION_DOWN){
            }
            if(event.getAction()==MotionEvent.ACTION_UP){
            }
            if(event.getAction()==MotionEvent.ACTION_MOVE){

            }
        }
    };
    /**
     * Tracks added sticker views in insertion order; a sticker's delete callback removes it from
     * here and from canvasView together.
     */
    private ArrayList<View> stickerViews = new ArrayList<View>();
    /**
     * Turns an "ACTION_DASH" broadcast with a "sticker_path" extra into a new sticker on the
     * canvas; broadcasts without that extra are ignored.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_DASH")) {
                Bundle bundle = intent.getExtras();
                if(bundle != null && bundle.containsKey("sticker_path"))
                {
                    // imageLoader must be set before loadStickerImage uses its caches, so it is
                    // fetched here on every broadcast.
                    initImageLoader();
                    String stickerPath = bundle.getString("sticker_path");
                    LogUtils.debug(logTag, "sticker_path:--NEW " + stickerPath);

                    loadStickerImage(stickerPath);
                }

            }
        }
    };

    /**
     * Called from onCreate and paired with unregisterStickerReceiver in onDestroy, so the receiver
     * lives as long as the activity.
     */
    private void registerStickerReceiver()
    {
        try
        {
            registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void unregisterStickerReceiver()
    {
        try {
            // unregisterReceiver throws if the receiver was never registered; the catch keeps
            // onDestroy from failing in that case.
            unregisterReceiver(stickerReceiver);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Dismisses the dialog if it is showing, cancels it and drops the reference, so the next
     * showSaveChangesDialog starts from nothing.
     */
    private void dismissSaveDialog()
    {
        try
        {
            if(saveDialog!=null)
            {
                if(saveDialog.isShowing())
                    saveDialog.dismiss();
                saveDialog.cancel();
                saveDialog = null;
            }
        }
        catch(Exception e) { LogUtils.logException(e);}
    }

    /**
     * Builds and shows a cancelable dialog: save keeps the user on the screen, discard finishes
     * the activity.
     */
    public void showSaveChangesDialog()
    {
        try {
            dismissSaveDialog();
            android.support.v7.app.AlertDialog.Builder savepopup = new android.support.v7.app.AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
            savepopup.setTitle(R.string.save_changes);
            savepopup.setMessage(R.string.save_changes_msg);
            savepopup.setCancelable(true);

            savepopup.setPositiveButton(R.string.save,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try
                            {
                                if(dialog!=null) dialog.dismiss();
                                // modified stays true, so the next back press shows this dialog
                                // again.
                                modified = true;

                                Toast.makeText(getApplicationContext(), "GO Ahed",
                                        Toast.LENGTH_SHORT).show();

                                   }
                            catch(Exception e) { LogUtils.logException(e);}
                        }
                    });
            savepopup.setNegativeButton(R.string.discard,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try
                            {
                                if(dialog!=null) dialog.dismiss();
                                // Finishing directly skips onBackPressed, so the dialog is not
                                // shown a second time.
                                getHostActivity().finish();
                            }
                            catch(Exception ex) { LogUtils.logException(ex);}
                        }
                    });
             // AlertDialog buttons exist only after show, which is why the colors below are set
             // after this call.
             saveDialog = savepopup.create();
            saveDialog.show();

            // Reads the theme color from prefs with "#424242" as default; if parseColor throws on
            // a bad stored value, the outer catch logs it and the dialog stays up with default
            // button colors.
            int appColor = Color.parseColor(AppUtils.getPrefString(getHostActivity(), "APP_COLOR_THEME", "#424242"));
            saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appColor);

        }
        catch(Exception e){ LogUtils.logException(e);}
    }

    /**
     * Both lists come from listing "emoji1" in loadEmojiAssets, so grid position N in the sticker
     * dialog maps to the same entry in emojiStickers.
     */
    ArrayList<Setting> emojiStickers = new ArrayList<Setting>();
    ArrayList<Setting> emojiGridItems = new ArrayList<Setting>();
    /**
     * Clears sticker selection first, then either asks about unsaved changes or leaves as usual.
     */
    @Override
    public void onBackPressed()
    {
        clearSelection();
        if(modified)
            showSaveChangesDialog();
        else
            super.onBackPressed();
    }

    /**
     * Every click sets modified, clears the selection and makes the two ad calls before
     * dispatching on the view id.
     */
    @Override
    public void onClick(View view) {

        modified = true;
        clearSelection();
        showInterstitialAd();
        startRotateAd();
        if(view.getId()==R.id.img_main)
        {
            clearSelection();

        }
        else if(view.getId()==R.id.img_next)
        {
            try
            {
                // Renders mainFrame, not canvasView, so the saved image holds whatever mainFrame
                // draws.
                SaveLayoutTask task = new SaveLayoutTask(true, false);
                task.execute(mainFrame);
            }
            catch(Exception e)
            {
                LogUtils.logException(e);
            }
        }
        else if(view.getId()==R.id.img_celebrity)
        {

            clearSelection();
            // Opens the full-screen emoji sticker dialog.
            showStickerDialog(getHostActivity());


        }
        else if(view.getId() == R.id.img_men){

            // StickerList gets a group key in "c" and asset folder paths in "c1" to "c20"; all
            // twenty keys are always sent, and slots with no folder carry "NO/NO/NO". The men
            // group fills sixteen slots under sticker/men.
            Intent intent = new Intent(getApplicationContext(), StickerList.class);
            intent.putExtra("c", "one");
            intent.putExtra("c1", "sticker/men/hair_style/");
            intent.putExtra("c2", "sticker/men/mustache/");
            intent.putExtra("c3", "sticker/men/beard/");
            intent.putExtra("c4", "sticker/men/goggles/");
            intent.putExtra("c5", "sticker/men/caps/");
            intent.putExtra("c6", "sticker/men/turben/");
            intent.putExtra("c7", "sticker/men/tie/");
            intent.putExtra("c8", "sticker/men/eye_lence/");
            intent.putExtra("c9", "sticker/men/suit/");
            intent.putExtra("c10", "sticker/men/jacket/");
            intent.putExtra("c11", "sticker/men/kurta/");
            intent.putExtra("c12", "sticker/men/shirt/");
            intent.putExtra("c13", "sticker/men/sherwani/");
            intent.putExtra("c14", "sticker/men/tshirt/");
            intent.putExtra("c15", "sticker/men/police_suit/");
            intent.putExtra("c16", "sticker/men/six_pack/");
            intent.putExtra("c17", "NO/NO/NO");
            intent.putExtra("c18", "NO/NO/NO");
            intent.putExtra("c19", "NO/NO/NO");
            intent.putExtra("c20", "NO/NO/NO");
            startActivity(intent);
        }
        else if(view.getId() == R.id.img_women){

            Intent intent = new Intent(getApplicationContext(), StickerList.class);
            // Women use group "two" and fill eighteen folder slots under sticker/women.
            intent.putExtra("c", "two");
            intent.putExtra("c1", "sticker/women/hairstyle/");
            intent.putExtra("c2", "sticker/women/flower_crown/");
            intent.putExtra("c3", "sticker/women/gold_crown/");
            intent.putExtra("c4", "sticker/women/chain/");
            intent.putExtra("c5", "sticker/women/neckless/");
            intent.putExtra("c6", "sticker/women/bindi/");
            intent.putExtra("c7", "sticker/women/eyebrow/");
            intent.putExtra("c8", "sticker/women/eyelashes/");
            intent.putExtra("c9", "sticker/women/earing/");
            intent.putExtra("c10", "sticker/women/piercing/");
            intent.putExtra("c11", "sticker/women/lips/");
            intent.putExtra("c12", "sticker/women/caps/");
            intent.putExtra("c13", "sticker/women/goggles/");
            intent.putExtra("c14", "sticker/women/short_dress/");
            intent.putExtra("c15", "sticker/women/long_dress/");
            intent.putExtra("c16", "sticker/women/shari/");
            intent.putExtra("c17", "sticker/women/sweatshirt/");
            intent.putExtra("c18", "sticker/women/tshirt/");
            intent.putExtra("c19", "NO/NO/NO");
            intent.putExtra("c20", "NO/NO/NO");
            startActivity(intent);
        }
        else if(view.getId() == R.id.img_kids){

            Intent intent = new Intent(getApplicationContext(), StickerList.class);
            // Kids send only "sticker_type" and none of the "c" extras used by the other groups.
            intent.putExtra("sticker_type", "kid");
            startActivity(intent);
        }
        else if(view.getId() == R.id.img_other){

            Intent intent = new Intent(getApplicationContext(), StickerList.class);
            // Other uses group "three" and fills ten folder slots under sticker/other.
            intent.putExtra("c", "three");
            intent.putExtra("c1", "sticker/other/birthday/");
            intent.putExtra("c2", "sticker/other/love/");
            intent.putExtra("c3", "sticker/other/monstar/");
            intent.putExtra("c4", "sticker/other/text/");
            intent.putExtra("c5", "sticker/other/dogy_face/");
            intent.putExtra("c6", "sticker/other/emoji/");
            intent.putExtra("c7", "sticker/other/flower/");
            intent.putExtra("c8", "sticker/other/creackers/");
            intent.putExtra("c9", "sticker/other/animal/");
            intent.putExtra("c10", "sticker/other/girl/");
            intent.putExtra("c11", "NO/NO/NO");
            intent.putExtra("c12", "NO/NO/NO");
            intent.putExtra("c13", "NO/NO/NO");
            intent.putExtra("c14", "NO/NO/NO");
            intent.putExtra("c15", "NO/NO/NO");
            intent.putExtra("c16", "NO/NO/NO");
            intent.putExtra("c17", "NO/NO/NO");
            intent.putExtra("c18", "NO/NO/NO");
            intent.putExtra("c19", "NO/NO/NO");
            intent.putExtra("c20", "NO/NO/NO");
            startActivity(intent);
        }
    }

    /**
     * Fills emojiStickers and emojiGridItems from assets on a worker thread; the post-execute step
     * only reaches the base AsyncTask method.
     */
    private void loadEmojiAssets() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            private void onParamsResultReady(Void result) {
                super.onPostExecute(result);
            }

            @Override
            protected void onPostExecute(Void result) {
                onParamsResultReady(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    // Only emoji1 feeds both lists; the other folders are listed but unused.
                    String[] folders1 = getAssets().list("emoji1");
                    getAssets().list("emoji2");
                    getAssets().list("emoji3");
                    getAssets().list("emoji4");
                    getAssets().list("emoji5");
                    String[] files = getAssets().list("emoji1");

                    // Each list is cleared before filling, so running again does not duplicate
                    // entries.
                    emojiStickers.clear();
                    for (String folder : folders1) {
                        Setting setting = new Setting();
                        // Entries are asset-relative paths: a file "a.png" in emoji1 becomes
                        // "emoji1/a.png", which the dialog later prefixes with "/android_asset/".
                        setting.text = "emoji1/"+folder;
                        emojiStickers.add(setting);
                    }

                    emojiGridItems.clear();
                    for (String folder : files) {
                        Setting setting = new Setting();
                        setting.text = "emoji1/"+folder;
                        emojiGridItems.add(setting);
                    }

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }


                return null;
            }
        };

        task.execute();
    }

    /**
     * Moves edit mode from the current sticker to newSticker; a null newSticker throws, and the
     * catch logs it.
     */
    private void selectSticker(StickerView newSticker)
    {
        try
        {
            if (selectedSticker != null)
                selectedSticker.setInEdit(false);
            selectedSticker = newSticker;
            selectedSticker.setInEdit(true);
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }

    }

    /**
     * Copies in 1 KB chunks until read returns -1, writing only the bytes read each time; it
     * leaves closing both streams to the caller.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = input.read(buffer)) != -1) {
            output.write(buffer, 0, length);
        }
    }

    /**
     * Runs in two stages: the copy runs on a worker thread, and its onPostExecute starts
     * extractStickerZip on the UI thread, so extraction never begins before the copy is done.
     */
    private void copyAssetsAndExtract()
    {
        AsyncTask<Void, String, Void> copy = new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LogUtils.debug(logTag, "##COPYAZIP");

                // Shown here and hidden only when extraction finishes, so one indicator covers
                // both the copy and the unzip.
                showLoadingIndicator(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    copyAssetsToDisk();
                }
                catch (Exception ex)
                {
                    LogUtils.logException(ex);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
            }

            @Override
            protected void onPostExecute(Void result) {
                LogUtils.debug(logTag, "##extractZIP START");
                extractStickerZip();
            }
        };

        copy.execute();
    }

    /**
     * Copies every entry of the assetsFolder asset folder flat into ShareUtils.appFolderPath under
     * the same name; an asset named sticker.zip lands exactly at zipPath.
     */
    private void copyAssetsToDisk() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list(assetsFolder);
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for (String filename : files) {
            System.out.println("File name => " + filename);
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(assetsFolder + "/" + filename);

                Log.e(logTag, "assets Path : " + assetsFolder + "/" + filename);
                // The file name is appended straight to ShareUtils.appFolderPath with no separator
                // added here.
                out = new FileOutputStream(ShareUtils.appFolderPath + filename);
                copyStream(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch (Exception e) {
                Log.e(logTag, e.getMessage());
            } finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    Log.e(logTag, e.getMessage());
                }
            }
        }
    }

    private void initImageLoader()
    {
        try
        {
                // ImageLoader is a process-wide singleton; this only fetches it and does not
                // configure it.
                imageLoader = ImageLoader.getInstance();
        }
        catch(Exception e)
        {
            LogUtils.logException(e);
        }

    }

    /**
     * Shows a full-screen dialog with a two-column grid of emoji assets; tapping one opens
     * StikerEdit with that asset's path and closes the dialog.
     */
    public void showStickerDialog(Context ctx) {

        if(stickerDialog!=null)
        {
            stickerDialog.dismiss();
            stickerDialog = null;
        }


        // Full-screen light theme with no title; touches outside do not close it, only the back
        // image or choosing an item.
        stickerDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.dialog_sticker);
        stickerDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        stickerDialog.setCanceledOnTouchOutside(false);


        RecyclerView emojiGrid = (RecyclerView) stickerDialog.findViewById(R.id.recyclerViewEmojie);

        // Two columns; the same inline_padding value gives item spacing, and half of it pads the
        // grid's left and right edges.
        emojiGrid.setLayoutManager(new GridLayoutManager(this, 2));

        emojiGrid.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        emojiGrid.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding)/2,0,getResources().getDimensionPixelSize(R.dimen.inline_padding)/2,0);
        EmojiAdapter emojiAdapter = new EmojiAdapter(this,emojiGridItems);
        emojiGrid.setAdapter(emojiAdapter);
        emojiAdapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Builds "/android_asset/emoji1/<name>" from emojiStickers at the tapped position;
                // StikerEdit receives it as "sticker_path".
                String stickerPath = "/android_asset/"+emojiStickers.get(position).text;
                stickerUri = Uri.parse(stickerPath);
                System.out.println("stiker_path--------1"+stickerUri.toString());
                try {
                    Intent i = new Intent(Edit_photo.this.getApplicationContext(), StikerEdit.class);
                    i.putExtra("sticker_path", stickerPath);
                    Edit_photo.this.startActivity(i);
                    // Dismissed only after startActivity returns; if starting fails, the catch
                    // logs it and the dialog stays open.
                    stickerDialog.dismiss();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

            }
        });



        ImageView backButton = (ImageView)stickerDialog.findViewById(R.id.imgBack);

        backButton.setImageResource(R.drawable.ic_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without choosing a sticker.
                stickerDialog.dismiss();
            }
        });

        stickerDialog.show();
    }

    /**
     * Wraps a loaded bitmap in a StickerView, adds it to canvasView and stickerViews, and makes it
     * the selected sticker; a null bitmap is ignored.
     */
    public void addStickerFromBitmap(Bitmap stickerBmp)
    {

        if (stickerBmp != null) {
            try {
                final StickerView stickerView = new StickerView(this);

                stickerView.setBitmap(stickerBmp);


                stickerView.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onDeleteClick() {
                        // Deleting removes the view from both the list and the canvas so they stay
                        // in step.
                        stickerViews.remove(stickerView);
                        canvasView.removeView(stickerView);
                    }

                    @Override
                    public void onEdit(StickerView newSticker) {
                        // Same switch as selectSticker, without the try/catch.
                        selectedSticker.setInEdit(false);
                        selectedSticker = newSticker;
                        selectedSticker.setInEdit(true);
                    }
                });

                // Each sticker view fills the whole canvas and is centered, so stickers are placed
                // inside their own full-size view.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(stickerView, lp);
                stickerViews.add(stickerView);

                selectSticker(stickerView);
            }
            catch (Exception e) {
                LogUtils.logException(e);
            }

        }
    }

    public void loadStickerImage(String stickerPath)
    {

        LogUtils.debug(logTag, "sticker_path OLD:" + stickerPath);
        // Evicting the memory and disk cache entries first means a file rewritten at the same path
        // is decoded again instead of served from cache.
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://"+stickerPath, imageLoader.getMemoryCache());
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://"+stickerPath, imageLoader.getDiskCache());
        // The indicator is shown on start and hidden on complete, fail or cancel; only a non-null
        // bitmap becomes a sticker.
        imageLoader.loadImage("file://"+stickerPath, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showLoadingIndicator(true);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                showLoadingIndicator(false);
                if (loadedImage != null) {

                    LogUtils.debug(logTag, " photoImg.getHeight():" + loadedImage.getHeight());
                    LogUtils.debug(logTag, "photoImg.getWidth():" + loadedImage.getWidth());

                    addStickerFromBitmap(loadedImage);

                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                showLoadingIndicator(false);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showLoadingIndicator(false);
            }
        });



    }

    /**
     * Extracts each file entry of the zip at inputFilePath into outputPath, creating parent
     * folders as needed; any exception ends the extraction, and files already written stay.
     */
    public void unzipFile(String inputFilePath, String outputPath)
    {
        ZipFile zipArchive = null;
        try
        {
            File zipFile = new File(inputFilePath);
            zipArchive = new ZipFile(zipFile);
            // mkdir makes only the last folder level; deeper folders come from the mkdirs call on
            // each entry's parent.
            new File(outputPath).mkdir();
            // The trailing separator makes the prefix test match only paths inside the folder:
            // with base "/d/out/", "/d/out2/x" fails although it starts with "/d/out".
            String basePath = new File(outputPath).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipArchive.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();

                File outFile = new File(outputPath, entryName);
                // An entry whose name resolves outside the output folder, such as "../x", is
                // logged and skipped instead of written.
                if (!outFile.getCanonicalPath().startsWith(basePath))
                {
                    LogUtils.debug(logTag, "Skipping zip entry outside output folder: " + entryName);
                    continue;
                }
                File parentFile = outFile.getParentFile();

                // For a directory entry "a/" this creates only its parent; "a" itself is created
                // when a file inside it is extracted.
                parentFile.mkdirs();

                if (!entry.isDirectory())
                {


                    BufferedInputStream bufferedInputStream = new BufferedInputStream(
                            zipArchive.getInputStream(entry));
                    int currentByte;

                    // Reads and writes through 2 KB buffers; each write uses only the count read.
                    byte data[] = new byte[2048];

                    FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                            fileOutputStream, 2048);

                    while ((currentByte = bufferedInputStream.read(data, 0, 2048)) != -1) {
                        bufferedOutputStream.write(data, 0, currentByte);
                    }

                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    bufferedInputStream.close();
                }

            }

        }
        catch (Exception e)
        {
            LogUtils.debug(logTag, "ERROR: " + e.getMessage());
        }
        finally
        {
            // Closing the zip also closes the entry streams it opened.
            try
            {
                if (zipArchive != null) zipArchive.close();
            }
            catch (IOException e)
            {
                LogUtils.debug(logTag, "ERROR: " + e.getMessage());
            }
        }
    }



    /**
     * Unzips zipPath into outputDir on a worker thread, then deletes the zip and hides the loading
     * indicator on the UI thread.
     */
    public void extractStickerZip()
    {
        AsyncTask<Void, String, Void> extractTask = new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);


                 // Tries a plain delete first; if the file still exists, it tries
                 // Context.deleteFile with the bare name and then deletes the canonical file.
                 File zipFile = new File(zipPath);
                zipFile.delete();
                if (zipFile.exists()) {
                    try {
                        getApplicationContext().deleteFile(zipFile.getName());
                        zipFile.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Ends the indicator started in copyAssetsAndExtract, whether or not extraction
                // worked.
                showLoadingIndicator(false);
                LogUtils.debug(logTag, "##extractZIP DONE");
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    unzipFile(zipPath, outputDir);
                }
                catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }
        };

        extractTask.execute();
    }


    /**
     * Turns off edit mode but keeps selectedSticker, so a later select can switch it off again
     * without a null check.
     */
    public void clearSelection()
    {
        if(selectedSticker!=null)
        {
            selectedSticker.setInEdit(false);
        }
    }

    /**
     * Order matters: the layout is set before any findViewById, emoji listing starts early so the
     * dialog lists are ready, and the asset copy and unzip start last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_photo);



       loadEmojiAssets();

        // Without the "image_uri" extra the activity finishes.
        if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey("image_uri"))
        {
            imagePath = getIntent().getExtras().getString("image_uri");
            LogUtils.debug(logTag, "file_path:" + imagePath);
        }
        else
        {
            finish();
        }

        registerStickerReceiver();


        canvasView = (RelativeLayout)findViewById(R.id.canvasView);

        lockButton = (ImageView)findViewById(R.id.img_lock);
        lockButton.setOnClickListener(lockClickListener);

        //EXTERNAL STICKERS
        outputDir = ShareUtils.appFolderPath;
        // zipPath is ShareUtils.appFolderPath followed by "sticker.zip", where copyAssetsToDisk
        // puts a same-named asset.
        zipPath = ShareUtils.appFolderPath + stickerFolder + ".zip";
        File sfolder = new File(ShareUtils.appFolderPath + stickerFolder);
        if(!sfolder.isDirectory())
            sfolder.mkdirs();


        mainFrame = (RelativeLayout)findViewById(R.id.layout_main_frame);

        // mainFrame always passes touches to touchListener, while mainButton does so only when
        // unlocked.
        mainFrame.setOnTouchListener(new MultiTouchListener(touchListener));

        celebrityButton = (ImageView)findViewById(R.id.img_celebrity);
        mainButton = (ImageView)findViewById(R.id.img_main);

        mainButton.setOnClickListener(this);
        menButton = (ImageView)findViewById(R.id.img_men);
        womenButton = (ImageView)findViewById(R.id.img_women);
        kidsButton = (ImageView)findViewById(R.id.img_kids);
        otherButton = (ImageView)findViewById(R.id.img_other);
        nextButton = (ImageView)findViewById(R.id.img_next);


        // Glide loads the photo asynchronously into mainButton, which the lock button makes
        // movable.
        Glide.with(getHostActivity())
                .load(imagePath)
                .into(mainButton);


        celebrityButton.setOnClickListener(this);
        menButton.setOnClickListener(this);
        womenButton.setOnClickListener(this);
        kidsButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The same ad setup runs again in onResume, which also follows the first onCreate.
        if(AppUtils.isAdEnabled(getHostActivity())) {
            setupBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }

        copyAssetsAndExtract();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here to match registerStickerReceiver in onCreate.
        unregisterStickerReceiver();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the banner and interstitial setup each time the activity returns to the
        // foreground.
        if(AppUtils.isAdEnabled(getHostActivity())) {
            setupBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }
    }
}
