/*
 * Shows one image at a time from a numbered remote series and lets the user step through it, save
 * the shown image, set it as wallpaper or share it. The URL is a prefix from the launching intent
 * plus the current position and ").jpg". Previous and next clicks move imagePosition, wrap it
 * through wrapPosition and reload it with Glide. The three save controls each call startDownload,
 * which fixes imageFile and savedImagePath and runs DownloadTask; on success onDownloadComplete
 * swaps the download control for the delete control and carries out the pendingAction that the
 * click recorded.
 */
package com.briroto.minnie.mouse.photoeditor.Idea;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.briroto.minnie.mouse.photoeditor.Activity.AdBaseActivity;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.briroto.minnie.mouse.photoeditor.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdeaWall extends AdBaseActivity implements View.OnClickListener {

	ImageView fullPhotoView, setWallpaperView, downloadView, shareView, previousView, nextView, downloadIconView;
	FrameLayout wallpaperFrame, downloadFrame, deleteFrame;
	File imageFile;
	String folderPath, imageUrl;
	String savedImagePath;
	ProgressBar progressBar;
	/**
	 * Current image number. The default 0 is turned into maxPosition by wrapPosition, so a launch
	 * without this extra opens the last image of the series.
	 */
	int imagePosition = 0;
	/**
	 * 0 for download, 1 for set as wallpaper, 2 for share
	 */
	int pendingAction = 0;
	String imageFileName;
	String imageUrlPrefix;
	/**
	 * Highest image number of the series. onCreate picks it from words in the prefix, and a prefix
	 * matching none of them keeps 90.
	 */
	int maxPosition = 90;
	/**
	 * Counts previous and next clicks together, so an interstitial is attempted on every fourth
	 * navigation click, for example clicks 4, 8 and 12.
	 */
	int clickCount=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idea_wall);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			imagePosition = extras.getInt("imgposition", 0);
			imageUrlPrefix = getIntent().getExtras().getString("imgurl_name");
		}

		// The first matching word wins in this order, so a prefix containing both "English" and
		// "love" gets 144.
		if(imageUrlPrefix.contains("English")) {
			maxPosition = 144;
		} else if(imageUrlPrefix.contains("Hindi")) {
			maxPosition = 60;
		}else if(imageUrlPrefix.contains("hug")) {
			maxPosition = 144;
		}else if(imageUrlPrefix.contains("love")) {
			maxPosition = 90;
		}

		String selected = "#424242";
		Color.parseColor(selected);

		String unSelected = "#77777777";
		Color.parseColor(unSelected);

		fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);

		fullPhotoView.setOnTouchListener(new ImageMatrixTouchHandler(this));
		setWallpaperView = (ImageView) findViewById(R.id.imgSetAsWallpaper);
		downloadView = (ImageView) findViewById(R.id.imgDownload);
		shareView = (ImageView) findViewById(R.id.imgShare);
		previousView = (ImageView) findViewById(R.id.img_previous);
		nextView = (ImageView) findViewById(R.id.img_next);
		downloadIconView = (ImageView) findViewById(R.id.action_bar_icon_downloand);
		downloadIconView.setOnClickListener(this);

		wallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
		downloadFrame = (FrameLayout) findViewById(R.id.frmDownload);
		deleteFrame = (FrameLayout) findViewById(R.id.frmdelete);
		deleteFrame.setOnClickListener(this);
		deleteFrame.setVisibility(View.GONE);
		nextView.setOnClickListener(this);
		previousView.setOnClickListener(this);
		wallpaperFrame.setOnClickListener(this);
		downloadFrame.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.progress00);

		// Normalize before building the URL. For example, a position of 0 becomes maxPosition, and
		// the URL then ends with that number followed by ").jpg".
		wrapPosition(imagePosition);
		imageUrl = imageUrlPrefix + imagePosition + ").jpg";
		if (AppUtils.isNetworkAvailable(getHostActivity())) {
			imageUrl = imageUrlPrefix + imagePosition + ").jpg";
			loadImage(imageUrl);
		} else {
			permissionHelper.showAlert(getHostActivity(), getString(R.string.connection_title),
					getString(R.string.connection_not_available));
		}
		// Stays null until startDownload names a file, and onDownloadComplete only runs a pending
		// action when it is set.
		savedImagePath = null;

		if(AppUtils.isNetworkAvailable(getHostActivity())) {
			setupBannerAd(R.id.adLayout);
			maybeShowInterstitial();
		}
	}

	/**
	 * Shows the spinner with id progress, which is separate from the progress00 bar used for
	 * downloads, and hides it when Glide either delivers the image or fails. Both listener methods
	 * return false, so Glide still applies the result or its own failure handling to
	 * fullPhotoView.
	 */
	private void loadImage(String url) {

		final ProgressBar loadingBar = (ProgressBar) findViewById(R.id.progress);
		loadingBar.setVisibility(View.VISIBLE);

		Glide.with(getApplicationContext()).load(url)
				.centerCrop()
				.crossFade()
				.listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
					@Override
					public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {

						loadingBar.setVisibility(View.GONE);
						return false;
					}

					@Override
					public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {

						loadingBar.setVisibility(View.GONE);
						return false;
					}
				}).into(fullPhotoView);

	}

	/**
	 * Wraps one step past either end: 0 becomes maxPosition and anything above maxPosition becomes
	 * 1. With maxPosition 60, next from 60 gives 61 and then 1, and previous from 1 gives 0 and
	 * then 60. Values below 0 pass through unchanged.
	 */
	private void wrapPosition(int requestedPosition) {
		int position = requestedPosition;

		if (position == 0) {
			position = maxPosition;
		}
		if (position > maxPosition) {
			position = 1;
		}
		imagePosition = position;
	}

	/**
	 * Sets imageFile and savedImagePath before the task starts, because downloadImage writes to
	 * imageFile and onDownloadComplete reads savedImagePath. A "0" is always put before the
	 * position, so position 7 gives a name ending "_07.jpg" and position 12 one ending "_012.jpg".
	 */
	private void startDownload(String url) {

		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());

		folderPath = AppUtils.getAppFolderPath(getHostActivity(), true);
		imageFileName = "Micky Mouse Photo Editor" + "_" + timeStamp + "_" + "0" + imagePosition + ".jpg";
		imageFile = new File(folderPath + "/" + imageFileName);
		savedImagePath = folderPath + "/" + imageFileName;
		new DownloadTask().execute(url);
	}

	/**
	 * Acts only when the path names an existing regular file. The media scanner registers the file
	 * and reports its Uri in a callback that may arrive off the UI thread, so the intent is
	 * started through runOnUiThread. An ATTACH_DATA chooser titled "Set as:" is tried first, and
	 * if starting it throws, a plain ACTION_VIEW of the same Uri is tried instead.
	 */
	public void showSetAsChooser(String imagePath) {
		try {
			File file = new File(imagePath);
			if (file.isFile()) {
				MediaScannerConnection.scanFile(getHostActivity(), new String[]{file.toString()}, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String fileName, final Uri uri) {
								try {
									IdeaWall.this.getHostActivity().runOnUiThread(new Runnable() {
										public void run() {
											LogUtils.log(logTag, "picUri : " + String.valueOf(uri));
											try {
												Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
												intent.addCategory(Intent.CATEGORY_DEFAULT);
												intent.setDataAndType(uri, "image/*");
												intent.putExtra("mimeType", "image/*");
												startActivity(Intent.createChooser(intent, "Set as:"));
											} catch (Exception e2) {
												LogUtils.logException(e2);
												try {
													Intent intent = new Intent();
													intent.setAction(Intent.ACTION_VIEW);
													intent.setDataAndType(uri, "image/*");
													startActivity(intent);
												} catch (Exception e3) {
													LogUtils.logException(e3);
												}
											}
										}
									});
								} catch (Exception e) {
									LogUtils.logException(e);
									permissionHelper.showMessage(getHostActivity(), getString(R.string.Fail_to_load_image));
								}
							}
						});
			}
		} catch (Exception e) {
			LogUtils.logException(e);
			permissionHelper.showMessage(getHostActivity(), getString(R.string.Fail_to_load_image));
		}
	}

	/**
	 * Shows the progress00 bar while a download runs. doInBackground runs on a worker thread,
	 * while the pre- and post-execute steps run on the UI thread and so may touch the views.
	 */
	class DownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			return downloadImage(params);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgress(values);
		}

		@Override
		protected void onPostExecute(String result) {
			onDownloadComplete(result);
		}

		/**
		 * Writes to the imageFile field as it stands when the background thread opens it, so
		 * starting a second download before the first finishes redirects both to the newer file.
		 * Returns the URL once the whole image is written, and null when the download failed.
		 */
		protected String downloadImage(String... urls) {

			int count;
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(urls[0]);
				URLConnection connection = url.openConnection();
				connection.connect();

				int fileLength = connection.getContentLength();
				input = new BufferedInputStream(url.openStream(), 8192);
				output = new FileOutputStream(imageFile);

				byte data[] = new byte[1024];
				long total = 0;

				// Each read of up to 1024 bytes publishes the share written so far, computed in
				// long arithmetic. For example, 512000 of 1024000 bytes publishes "50".
				while ((count = input.read(data)) != -1) {
					total += count;
					publishProgress("" + (int) ((total * 100) / fileLength));
					output.write(data, 0, count);
				}

				// The finally block closes the streams again, which also covers every path that
				// throws before reaching this point.
				output.flush();
				output.close();
				input.close();
				return urls[0];

			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
			} finally {
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException e) {
					Log.e("Error: ", e.getMessage());
				}
			}
			return null;

		}

		protected void updateProgress(String... progress) {

		}


		/**
		 * Runs on the UI thread after doInBackground returns. Checks 1 and 2 are exclusive because
		 * each one resets pendingAction to 0 before acting, so a later plain download does not
		 * repeat a wallpaper or share request.
		 */
		protected void onDownloadComplete(String result) {

			progressBar.setVisibility(View.GONE);
			// A failed download leaves no partial file behind and is reported as a failure.
			if (result == null) {
				imageFile.delete();
				permissionHelper.showMessage(getHostActivity(), getString(R.string.Fail_to_load_image));
				return;
			}
			permissionHelper.showMessage(getHostActivity(), getString(R.string.Downloaded_successfully));
			downloadFrame.setVisibility(View.GONE);
			deleteFrame.setVisibility(View.VISIBLE);
			if (savedImagePath != null) {
				if (pendingAction == 1) {
					pendingAction = 0;
					showSetAsChooser(savedImagePath);
				}
				if (pendingAction == 2) {
					pendingAction = 0;
					ShareUtils.shareWithChooser(getHostActivity(), savedImagePath, imageFileName);
				}
			}
		}

	}

	/**
	 * Releases Glide's in-memory image cache when the user leaves this screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Glide.get(getApplicationContext()).clearMemory();
		finish();

	}

	@Override
	public void onClick(View v) {
		LogUtils.log("imgposition", "imgposition-PUB------>" + imagePosition);
		// Previous and next differ only in the direction of the step. The three save controls
		// differ only in the pendingAction they record.
		switch (v.getId()) {

			case R.id.img_previous:
				clickCount++;
				if(clickCount % 4 == 0) {
					showInterstitialSafely();
				}
				--imagePosition;
				wrapPosition(imagePosition);
				imageUrl = imageUrlPrefix + imagePosition + ").jpg";
				loadImage(imageUrl);
				LogUtils.log("imgposition","imgposition------->"+imagePosition);
				break;

			case R.id.img_next:
				clickCount++;
				if(clickCount % 4 == 0) {
					showInterstitialSafely();
				}
				++imagePosition;
				wrapPosition(imagePosition);
				imageUrl = imageUrlPrefix + imagePosition + ").jpg";
				loadImage(imageUrl);
				LogUtils.log("imgposition", "imgposition-+------>" + imagePosition);
				break;

			case R.id.frmSetAsWallpaper:
				if (AppUtils.isNetworkAvailable(getHostActivity())) {
					imageUrl = imageUrlPrefix + imagePosition + ").jpg";
					startDownload(imageUrl);
					// Assigned after startDownload yet still seen by onDownloadComplete. execute
					// returns at once, and onPostExecute is queued on the UI thread, which stays
					// busy until this handler returns.
					pendingAction = 1;
				} else {
					permissionHelper.showAlert(getHostActivity(), getString(R.string.connection_title),
							getString(R.string.connection_not_available));
				}
				break;

			case R.id.frmDownload:

				if (AppUtils.isNetworkAvailable(getHostActivity())) {
					imageUrl = imageUrlPrefix + imagePosition + ").jpg";
					startDownload(imageUrl);
					// A plain download clears any earlier wallpaper or share request that is still
					// pending.
					pendingAction = 0;
				} else {
					permissionHelper.showAlert(getHostActivity(), getString(R.string.connection_title),
							getString(R.string.connection_not_available));
				}
				break;

			case R.id.action_bar_icon_downloand:

				if (AppUtils.isNetworkAvailable(getHostActivity())) {
					imageUrl = imageUrlPrefix + imagePosition + ").jpg";
					startDownload(imageUrl);
					// The action-bar icon downloads and then shares the image, passing the
					// generated file name along with the path.
					pendingAction = 2;
				} else {
					permissionHelper.showAlert(getHostActivity(), getString(R.string.connection_title),
							getString(R.string.connection_not_available));
				}
				break;

			case R.id.frmdelete:

				// Removes only the file named by the most recent startDownload; files from earlier
				// downloads stay in the folder.
				if (imageFile != null) {
					imageFile.delete();
					downloadFrame.setVisibility(View.VISIBLE);
					deleteFrame.setVisibility(View.GONE);
					permissionHelper.showMessage(getHostActivity(), getString(R.string.Deleted_successfully));
				}

				break;
		}
	}

}
