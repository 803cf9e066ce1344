/*
 * Shows the user's saved frames as a paged grid of nine thumbnails and opens a viewer for
 * whichever one is tapped. Loading runs from loadFrames, which re-reads the saved list on the UI
 * handler, into changePage, which resets all slots and moves currentPage, and then into
 * loadThumbnails, which binds list indexes currentPage*9 through currentPage*9+8 to the slots.
 * Each slot's ImageView carries its FrameItem as its view tag, and the click listener reads the
 * tag back along with the slot position to work out the item's index in the whole list. frameList,
 * currentPage and totalCount are shared by the paging buttons, the grid and the viewer's return
 * path. onCreate sets the layout and fetches the image loader before initViews wires up the views
 * and queues the first load.
 */
package com.briroto.minnie.mouse.photoeditor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.dialog.AlertHelper;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.image.FrameImageUrls;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.model.FrameItem;
import com.briroto.minnie.mouse.photoeditor.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class MyWorksActivity extends AdBaseActivity
{
	/**
	 * Log tag taken from the runtime class name and used by every LogUtils.log call here.
	 */
	private String tag = getClass().getSimpleName();
	private AlertHelper messageShower = new AlertHelper();
	/**
	 * Built during activity construction with no looper argument, so it posts to the looper of the
	 * thread that creates the activity; loadFrames uses it to defer reloads.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Shared image loader singleton, set in initImageLoader and null before that; every thumbnail
	 * load and cancel goes through it.
	 */
	ImageLoader imageLoader;
	/**
	 * All saved frames, in the order AppUtils.getSavedFrames returns them. loadFrames clears and
	 * refills it, and each page is a window of pageSize entries into it.
	 */
	private ArrayList<FrameItem> frameList = new ArrayList<FrameItem>();

	private TextView noMediaLabel, pageLabel;
	private  ImageView nextIcon, previousIcon;
	private  FrameLayout nextButton, previousButton;

	/**
	 * The nine grid slots in reading order; slot n shows list index currentPage*pageSize + n - 1.
	 */
	private  ImageView thumbnailOne, thumbnailTwo, thumbnailThree, thumbnailFour, thumbnailFive, thumbnailSix, thumbnailSeven, thumbnailEight, thumbnailNine;

	/**
	 * One progress bar per slot, shown while that slot's image is loading.
	 */
	private  ProgressBar progressOne, progressTwo, progressThree, progressFour, progressFive, progressSix, progressSeven, progressEight, progressNine;

	/**
	 * Opens the viewer for the tapped slot. Without storage permission the click only requests the
	 * permission and is then dropped, so the user must tap again once it is granted.
	 */
	View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean permission = true;
			if(!hasStoragePermission()){
				permission = false;
				requestStoragePermission(AppConstants.STORAGE_PERMISSION_REQUEST);
			}
			if(permission){
				// The tag is the FrameItem bound by loadThumbnails. resetViews clears it, so a
				// slot past the end of the list has a null tag and a tap on it only logs.
				FrameItem item = (FrameItem) v.getTag();
				if(item!=null) {


					// Turns the slot into an index in the whole list: the page start plus the slot
					// offset. For example, on the third page (currentPage 2), thumbnailFour gives
					// 2*9 + 3 = 21.
					int currentCount = currentPage * pageSize;

					if (v == thumbnailOne) {
						currentCount = currentCount + 0;
					} else if (v == thumbnailTwo) {
						currentCount = currentCount + 1;
					} else if (v == thumbnailThree) {
						currentCount = currentCount + 2;
					} else if (v == thumbnailFour) {
						currentCount = currentCount + 3;
					} else if (v == thumbnailFive) {
						currentCount = currentCount + 4;
					} else if (v == thumbnailSix) {
						currentCount = currentCount + 5;
					} else if (v == thumbnailSeven) {
						currentCount = currentCount + 6;
					} else if (v == thumbnailEight) {
						currentCount = currentCount + 7;
					} else if (v == thumbnailNine) {
						currentCount = currentCount + 8;
					}

					openViewer(item,currentCount);

				}
				else{
					LogUtils.log(tag, "No photo");
				}
			}
		}
	};

	/**
	 * Handles the next and previous buttons. Every path that reaches a button shows an
	 * interstitial and starts ad rotation, whether or not the page changes. Nothing happens while
	 * totalCount is 0.
	 */
	View.OnClickListener pageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if(totalCount!=0) {
				if (v == nextButton) {


					// The integer division gives the last page index when the count is not a
					// multiple of pageSize, and one past it when it is. With 20 items it is 2
					// (pages 0 to 2); with 18 it is also 2, although only pages 0 and 1 exist.
					int totalPage = (totalCount / pageSize);
					LogUtils.log(tag, "page number:" + totalPage);
					if (currentPage == (totalCount / pageSize)) {
						setNextButtonActiveColor();
						showInterstitialAd();
						startRotateAd();
					} else {
						// Covers the exact-multiple case that the division misses. With 18 items
						// on page 1, start is 2*9 = 18, which equals the size, so there is no next
						// page and currentPage stays put.
						int start = (currentPage + 1) * pageSize;
						int size = frameList.size();
						if(size==start){
							setNextButtonActiveColor();
							showInterstitialAd();
							startRotateAd();
						}else {
							setNextButtonDefaultColor();
							setPreviousButtonDefaultColor();

							changePage(1);
							showInterstitialAd();
							startRotateAd();
						}
					}

				} else if (v == previousButton) {
					// Page 0 has no previous page, so only the ad calls run.
					if (currentPage == 0) {
						setPreviousButtonActiveColor();
						showInterstitialAd();
						startRotateAd();
					} else {
						setNextButtonDefaultColor();
						setPreviousButtonDefaultColor();

						changePage(-1);
						showInterstitialAd();
						startRotateAd();
					}
				}
			}
			else {
				LogUtils.log(tag, "total page is "+totalCount);
			}
		}
	};

	/**
	 * Must equal the number of slots, because loadThumbnails and the click offsets cover exactly
	 * nine positions.
	 */
	private int pageSize = 9;
	/**
	 * Zero-based page index, changed only in changePage.
	 */
	private int currentPage = 0;
	/**
	 * Copy of frameList.size() set by loadThumbnails and passed to the viewer as total. It is not
	 * updated when the list is empty, so in that case it keeps its last value.
	 */
	private int totalCount = 0;


	private void setNextButtonActiveColor() {
		Color.parseColor("#4D4D4D");

	}

	private void setNextButtonDefaultColor() {
		Color.parseColor("#424242");

	}

	private void setPreviousButtonActiveColor() {
		Color.parseColor("#4D4D4D");

	}

	private void setPreviousButtonDefaultColor() {
		Color.parseColor("#424242");

	}

	/**
	 * Binds the current page's window of frameList to the slots. Only slots whose index is below
	 * the list size get a tag and a load; the rest keep the blank state left by resetViews.
	 * Nothing is done when the list is empty.
	 */
	private void loadThumbnails() {
		int size = frameList.size();

		if (size > 0) {

			totalCount = size;
			LogUtils.log(tag, "total images :" + totalCount);
			// The label shows the page number one-based, so currentPage 0 displays as 1.
			pageLabel.setText("" + (currentPage + 1));

			// First list index on this page, e.g. 27 for currentPage 3.
			int iteratorStart = currentPage * pageSize;
			updateNavigationColors();

			// Each slot checks the list size before calling get, so a short last page fills only
			// its leading slots. With 20 items, page 2 starts at 18 and fills slots one and two.
			if (frameList.size() > iteratorStart) {
				// first thumbnail loading
				thumbnailOne.setTag(frameList.get(iteratorStart));

				// Each slot's listener shows and hides its own progress bar. For slot one this
				// goes through setProgressOneVisible, which toggles progressOne.
				imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart))), thumbnailOne, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setProgressOneVisible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
								  Bitmap loadedImage) {
						setProgressOneVisible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setProgressOneVisible(false);
						// On failure the same URI is requested once more without a listener, so
						// the progress bar stays hidden during the retry and a second failure is
						// not retried.
						imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart))), thumbnailOne);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setProgressOneVisible(false);
					}
				});
			}

			if (frameList.size() > iteratorStart + 1) {

				// second thumbnail loading
				thumbnailTwo.setTag(frameList.get(iteratorStart + 1));

				// Slot two's bar is progressTwo, toggled through setProgressTwoVisible.
				imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart + 1))), thumbnailTwo, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setProgressTwoVisible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
								  Bitmap loadedImage) {
						setProgressTwoVisible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setProgressTwoVisible(false);
						imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart + 1))), thumbnailTwo);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setProgressTwoVisible(false);
					}
				});
			}
			if (frameList.size() > iteratorStart + 2) {

				// Third thumbnail loading
				thumbnailThree.setTag(frameList.get(iteratorStart + 2));


				imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart + 2))), thumbnailThree, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setProgressThreeVisible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
								  Bitmap loadedImage) {
						setProgressThreeVisible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setProgressThreeVisible(false);
						imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart + 2))), thumbnailThree);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setProgressThreeVisible(false);
					}
				});
			}
			if (frameList.size() > iteratorStart + 3) {

				// Four thumbnail loading
				thumbnailFour.setTag(frameList.get(iteratorStart + 3));

				imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart + 3))), thumbnailFour, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setProgressFourVisible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
								  Bitmap loadedImage) {
						setProgressFourVisible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setProgressFourVisible(false);
						imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart + 3))), thumbnailFour);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setProgressFourVisible(false);
					}
				});
			}
			if (frameList.size() > iteratorStart + 4) {

				// Five thumbnail loading
				thumbnailFive.setTag(frameList.get(iteratorStart + 4));

				imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart + 4))), thumbnailFive, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setProgressFiveVisible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
								  Bitmap loadedImage) {
						setProgressFiveVisible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setProgressFiveVisible(false);
						imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart + 4))), thumbnailFive);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setProgressFiveVisible(false);
					}
				});
			}
			if (frameList.size() > iteratorStart + 5) {

				// Six thumbnail loading
				thumbnailSix.setTag(frameList.get(iteratorStart + 5));

				imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart + 5))), thumbnailSix, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setProgressSixVisible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
								  Bitmap loadedImage) {
						setProgressSixVisible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setProgressSixVisible(false);
						imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart + 5))), thumbnailSix);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setProgressSixVisible(false);
					}
				});
			}
			if (frameList.size() > iteratorStart + 6) {

				// Seven thumbnail loading
				thumbnailSeven.setTag(frameList.get(iteratorStart + 6));

				imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart + 6))), thumbnailSeven, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setProgressSevenVisible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
								  Bitmap loadedImage) {
						setProgressSevenVisible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setProgressSevenVisible(false);
						imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart + 6))), thumbnailSeven);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setProgressSevenVisible(false);
					}
				});
			}

			if (frameList.size() > iteratorStart + 7) {

				// Eight thumbnail loading
				thumbnailEight.setTag(frameList.get(iteratorStart + 7));

				imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart + 7))), thumbnailEight, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setProgressEightVisible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
								  Bitmap loadedImage) {
						setProgressEightVisible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setProgressEightVisible(false);
						imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart + 7))), thumbnailEight);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setProgressEightVisible(false);
					}
				});
			}
			if (frameList.size() > iteratorStart + 8) {

				// Nine thumbnail loading
				thumbnailNine.setTag(frameList.get(iteratorStart + 8));

				imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart + 8))), thumbnailNine, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setProgressNineVisible(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
								  Bitmap loadedImage) {
						setProgressNineVisible(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						setProgressNineVisible(false);
						imageLoader.displayImage(FrameImageUrls.getImageUri(getHostActivity(), (frameList.get(iteratorStart + 8))), thumbnailNine);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						setProgressNineVisible(false);
					}
				});
			}
		}
	}



	/**
	 * Returns all nine slots to a blank state: placeholder drawable, no tag and no pending load.
	 * Cancelling the display task keeps a load started for the previous page from landing in a
	 * slot after the page has changed. Any exception stops the rest of the reset and is only
	 * logged.
	 */
	private  void resetViews() {
		try{

			if (thumbnailOne != null) {
				thumbnailOne.invalidate();
				thumbnailOne.setImageBitmap(null);
				thumbnailOne.setImageResource(R.drawable.transperent_full);
				// A null tag makes a later tap on this slot log instead of opening the viewer.
				thumbnailOne.setTag(null);
				imageLoader.cancelDisplayTask(thumbnailOne);
			}

			if (thumbnailTwo != null) {
				thumbnailTwo.invalidate();
				thumbnailTwo.setImageBitmap(null);
				thumbnailTwo.setImageResource(R.drawable.transperent_full);
				thumbnailTwo.setTag(null);
				imageLoader.cancelDisplayTask(thumbnailTwo);
			}

			if (thumbnailThree != null) {
				thumbnailThree.invalidate();
				thumbnailThree.setImageBitmap(null);
				thumbnailThree.setImageResource(R.drawable.transperent_full);
				thumbnailThree.setTag(null);
				imageLoader.cancelDisplayTask(thumbnailThree);
			}

			if (thumbnailFour != null) {
				thumbnailFour.invalidate();
				thumbnailFour.setImageBitmap(null);
				thumbnailFour.setImageResource(R.drawable.transperent_full);
				thumbnailFour.setTag(null);
				imageLoader.cancelDisplayTask(thumbnailFour);
			}

			if (thumbnailFive != null) {
				thumbnailFive.invalidate();
				thumbnailFive.setImageBitmap(null);
				thumbnailFive.setImageResource(R.drawable.transperent_full);
				thumbnailFive.setTag(null);
				imageLoader.cancelDisplayTask(thumbnailFive);
			}

			if (thumbnailSix != null) {
				thumbnailSix.invalidate();
				thumbnailSix.setImageBitmap(null);
				thumbnailSix.setImageResource(R.drawable.transperent_full);
				thumbnailSix.setTag(null);
				imageLoader.cancelDisplayTask(thumbnailSix);
			}

			if (thumbnailSeven != null) {
				thumbnailSeven.invalidate();
				thumbnailSeven.setImageBitmap(null);
				thumbnailSeven.setImageResource(R.drawable.transperent_full);
				thumbnailSeven.setTag(null);
				imageLoader.cancelDisplayTask(thumbnailSeven);
			}

			if (thumbnailEight != null) {
				thumbnailEight.invalidate();
				thumbnailEight.setImageBitmap(null);
				thumbnailEight.setImageResource(R.drawable.transperent_full);
				thumbnailEight.setTag(null);
				imageLoader.cancelDisplayTask(thumbnailEight);
			}

			if (thumbnailNine != null) {
				thumbnailNine.invalidate();
				thumbnailNine.setImageBitmap(null);
				thumbnailNine.setImageResource(R.drawable.transperent_full);
				thumbnailNine.setTag(null);
				imageLoader.cancelDisplayTask(thumbnailNine);
			}

			// Hides every bar so that none stays visible for a slot whose load was just cancelled.
			if (progressOne != null) {
				setProgressOneVisible(false);
			}

			if (progressTwo != null) {
				setProgressTwoVisible(false);
			}

			if (progressThree != null) {
				setProgressThreeVisible(false);
			}

			if (progressFour != null) {
				setProgressFourVisible(false);
			}

			if (progressFive != null) {
				setProgressFiveVisible(false);
			}

			if (progressSix != null) {
				setProgressSixVisible(false);
			}

			if (progressSeven != null) {
				setProgressSevenVisible(false);
			}

			if (progressEight != null) {
				setProgressEightVisible(false);
			}

			if (progressNine != null) {
				setProgressNineVisible(false);
			}
		}
		catch (Exception e){
			LogUtils.logException(e);
		}
	}



	private void openViewer(FrameItem item, int startIndex){ //start the viewer activity for the clicked thumbnail
		try{
			// The item is sent as JSON under FrameCategory. start is the tapped item's index in
			// the whole list and total is the list size, and both are sent as strings.
			Gson gson = new Gson();
			String itemJson = gson.toJson(item);
			LogUtils.log(tag, "FrameCategory::"+itemJson);

			Intent intent = new Intent(MyWorksActivity.this, ImageViewsActivity.class);
			intent.putExtra("start",""+startIndex);
			intent.putExtra("total",""+ totalCount);
			intent.putExtra("FrameCategory",itemJson);
			// Request code 555 is the one onActivityResult checks before reloading the grid when
			// the viewer returns.
			startActivityForResult(intent, 555);
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}


	private void initImageLoader() {
		try{
			// getInstance only returns the shared singleton; the library needs it configured with
			// init before displayImage can be used. If this throws, imageLoader stays null.
			imageLoader  = ImageLoader.getInstance();
		}
		catch (Exception e){
			LogUtils.logException(e);
		}
	}

	/**
	 * The progress bars must be found before tintProgressBars tints them.
	 */
	private void initViews(){

		// The empty-state label starts hidden; updateEmptyView shows it when a load finds no
		// frames.
		noMediaLabel =(TextView)findViewById(R.id.imgNoMedia);
		noMediaLabel.setBackgroundResource(R.drawable.bg_white);
		noMediaLabel.setText(R.string.no_download);
		noMediaLabel.setVisibility(View.GONE);

		pageLabel =(TextView)findViewById(R.id.txt_page);
		// Hidden here; loadThumbnails only updates its text.
		pageLabel.setVisibility(View.INVISIBLE);

		nextIcon = (ImageView)findViewById(R.id.img_next);
		nextButton =(FrameLayout)findViewById(R.id.frm_next);
		// Both paging buttons share one listener, which tells them apart by view identity.
		nextButton.setOnClickListener(pageClickListener);


		previousIcon = (ImageView)findViewById(R.id.img_previous);
		previousButton =(FrameLayout)findViewById(R.id.frm_previous);
		previousButton.setOnClickListener(pageClickListener);

		thumbnailOne = (ImageView)findViewById(R.id.image01);
		// All nine slots share imageClickListener, which compares the clicked view with these
		// fields to find the slot offset.
		thumbnailOne.setOnClickListener(imageClickListener);

		thumbnailTwo= (ImageView)findViewById(R.id.image02);
		thumbnailTwo.setOnClickListener(imageClickListener);

		thumbnailThree = (ImageView)findViewById(R.id.image03);
		thumbnailThree.setOnClickListener(imageClickListener);

		thumbnailFour= (ImageView)findViewById(R.id.image04);
		thumbnailFour.setOnClickListener(imageClickListener);

		thumbnailFive = (ImageView)findViewById(R.id.image05);
		thumbnailFive.setOnClickListener(imageClickListener);

		thumbnailSix= (ImageView)findViewById(R.id.image06);
		thumbnailSix.setOnClickListener(imageClickListener);

		thumbnailSeven = (ImageView)findViewById(R.id.image07);
		thumbnailSeven.setOnClickListener(imageClickListener);

		thumbnailEight= (ImageView)findViewById(R.id.image08);
		thumbnailEight.setOnClickListener(imageClickListener);

		thumbnailNine= (ImageView)findViewById(R.id.image09);
		thumbnailNine.setOnClickListener(imageClickListener);



		progressOne = (ProgressBar) findViewById(R.id.progressBar01);
		// Bars start hidden and are shown only by the loader callbacks.
		progressOne.setVisibility(View.GONE);

		progressTwo= (ProgressBar) findViewById(R.id.progressBar02);
		progressTwo.setVisibility(View.GONE);

		progressThree= (ProgressBar) findViewById(R.id.progressBar03);
		progressThree.setVisibility(View.GONE);

		progressFour= (ProgressBar) findViewById(R.id.progressBar04);
		progressFour.setVisibility(View.GONE);

		progressFive= (ProgressBar) findViewById(R.id.progressBar05);
		progressFive.setVisibility(View.GONE);

		progressSix= (ProgressBar) findViewById(R.id.progressBar06);
		progressSix.setVisibility(View.GONE);

		progressSeven= (ProgressBar) findViewById(R.id.progressBar07);
		progressSeven.setVisibility(View.GONE);

		progressEight= (ProgressBar) findViewById(R.id.progressBar08);
		progressEight.setVisibility(View.GONE);

		progressNine= (ProgressBar) findViewById(R.id.progressBar09);
		progressNine.setVisibility(View.GONE);

		tintProgressBars();

		// -2 matches no branch in changePage, so currentPage keeps its value (0 on first start)
		// and the grid opens at the first page. This only queues the work on uiHandler; it runs
		// after initViews returns.
		loadFrames(-2);
	}

	/**
	 * Shows the empty-state label only when the reloaded list is empty, and changes visibility
	 * only when it differs from the wanted state.
	 */
	private void updateEmptyView() {
		if(frameList==null || !frameList.isEmpty()){
			if( noMediaLabel.getVisibility() == View.VISIBLE){
				noMediaLabel.setVisibility(View.GONE);
			}
		}
		else {
			if( noMediaLabel.getVisibility() == View.GONE){
				noMediaLabel.setVisibility(View.VISIBLE);
			}
			setPreviousButtonActiveColor();
			setNextButtonActiveColor();
		}

	}

	private void updateNavigationColors() {
		if(currentPage == (totalCount/pageSize)) {
			setNextButtonActiveColor();
		}


		if(currentPage == 0){
			setPreviousButtonActiveColor();
		}

	}
	/**
	 * Re-reads the saved frames and redraws the grid. The work is posted to uiHandler, so it runs
	 * on a later pass of that looper rather than inside the caller, and the list is read on that
	 * thread. Without storage permission the list stays empty, changePage is not called and only
	 * the empty label is updated.
	 */
	public void loadFrames(final int direction){
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Cleared first, so a failed permission check leaves an empty list rather than the
				// previous entries.
				frameList.clear();
				if(hasStoragePermission()){
					frameList.addAll(AppUtils.getSavedFrames());
					changePage(direction);
				}
				updateEmptyView();
			}
		});
	}

	/**
	 * Meaning of direction: 1 is next, -1 is previous, 0 goes to the first page, and 2 is a return from
	 * the viewer. Any other value reloads the current page. Views are reset before currentPage
	 * changes.
	 */
	public void changePage(int direction){ //Change page in gallery view
		try{
			resetViews();
			//start next page

			if(direction == 1){
				currentPage++;
			}
			else if(direction == -1){
				//start previous called

				currentPage = currentPage -1;
			}
			else if(direction == 0){ //reset called

				currentPage =0;
			}

			else if(direction == 2){ //back from the viewer: step back if the current page no longer has items

				// Runs only when the reloaded list is non-empty. Example: 10 items, with page 1
				// showing item 9. If the list drops to 9, start is 9 and 9 > 9 fails, so the
				// previous button is clicked. That click goes through pageClickListener, which
				// calls changePage(-1) and shows an interstitial, and the loadThumbnails below
				// then draws page 0 a second time. With an empty list, currentPage is left as it
				// was.
				if(frameList.size()>0){
					int start = currentPage * pageSize;
					LogUtils.log(tag, "frameData.size():"+frameList.size());
					LogUtils.log(tag, "start:"+start);

					if(frameList.size()>start){
						LogUtils.log(tag, "No Need previous click");
					}
					else {
						LogUtils.log(tag, "Need previous click");
						previousButton.performClick();
					}
				}
			}

			// Also refreshes totalCount and the page label from the current list.
			loadThumbnails();

		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	/**
	 * Shows or hides slot one's bar. Hiding uses GONE rather than INVISIBLE, so a hidden bar takes
	 * no layout space. The setters for slots two to nine work the same way.
	 */
	public void setProgressOneVisible(boolean visible){
		if(visible){
			progressOne.setVisibility(View.VISIBLE);
		}
		else{
			progressOne.setVisibility(View.GONE);
		}
	}

	public void setProgressTwoVisible(boolean visible){
		if(visible){
			progressTwo.setVisibility(View.VISIBLE);
		}
		else{
			progressTwo.setVisibility(View.GONE);
		}

	}

	public void setProgressThreeVisible(boolean visible){
		if(visible){
			progressThree.setVisibility(View.VISIBLE);
		}
		else{
			progressThree.setVisibility(View.GONE);
		}

	}

	public void setProgressFourVisible(boolean visible){
		if(visible){
			progressFour.setVisibility(View.VISIBLE);
		}
		else{
			progressFour.setVisibility(View.GONE);
		}

	}


	/**
	 * Tints every bar with the APP_COLOR_THEME preference, falling back to #424242 when it is
	 * unset, by multiplying the indeterminate drawable by that colour. An unparsable stored value
	 * makes parseColor throw; the exception is caught and logged, and no bar is tinted.
	 */
	public void tintProgressBars(){

		try {
			String colorTheme = "#424242";

			Color.parseColor(colorTheme);
			colorTheme = AppUtils.getStringPreference(getHostActivity(),"APP_COLOR_THEME","#424242");

			int color = Color.parseColor(colorTheme);
			progressOne.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			progressTwo.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			progressThree.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			progressFour.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			progressFive.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			progressSix.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			progressSeven.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			progressEight.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			progressNine.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	public void setProgressFiveVisible(boolean visible){

		if(visible){
			progressFive.setVisibility(View.VISIBLE);
		}
		else{
			progressFive.setVisibility(View.GONE);
		}

	}


	/**
	 * Drops the images from all nine slots in three passes. Each pass has its own try block, so an
	 * exception in one pass does not skip the next. Called from onDestroy after resetViews.
	 */
	public void clearThumbnails() {


		try {
			thumbnailOne.setImageBitmap(null);

			thumbnailTwo
					.setImageBitmap(null);
			thumbnailThree
					.setImageBitmap(null);
			thumbnailFour
					.setImageBitmap(null);
			thumbnailFive
					.setImageBitmap(null);
			thumbnailSix
					.setImageBitmap(null);
			thumbnailSeven
					.setImageBitmap(null);
			thumbnailEight
					.setImageBitmap(null);
			thumbnailNine
					.setImageBitmap(null);
		}catch (Exception e){
			LogUtils.logException(e);
		}
		try {

			thumbnailOne.setImageResource(0);

			thumbnailTwo
					.setImageResource(0);
			thumbnailThree
					.setImageResource(0);
			thumbnailFour
					.setImageResource(0);
			thumbnailFive
					.setImageResource(0);
			thumbnailSix
					.setImageResource(0);
			thumbnailSeven
					.setImageResource(0);
			thumbnailEight
					.setImageResource(0);
			thumbnailNine
					.setImageResource(0);
		}catch (Exception e){
			LogUtils.logException(e);
		}

		try {

			thumbnailOne.setImageDrawable(null);

			thumbnailTwo
					.setImageDrawable(null);
			thumbnailThree
					.setImageDrawable(null);
			thumbnailFour
					.setImageDrawable(null);
			thumbnailFive
					.setImageDrawable(null);
			thumbnailSix
					.setImageDrawable(null);
			thumbnailSeven
					.setImageDrawable(null);
			thumbnailEight
					.setImageDrawable(null);
			thumbnailNine
					.setImageDrawable(null);
		}catch (Exception e){
			LogUtils.logException(e);
		}
	}

	public void setProgressSixVisible(boolean visible){

		if(visible){
			progressSix.setVisibility(View.VISIBLE);
		}
		else{
			progressSix.setVisibility(View.GONE);
		}

	}


	public void setProgressSevenVisible(boolean visible){

		if(visible){
			progressSeven.setVisibility(View.VISIBLE);
		}
		else{
			progressSeven.setVisibility(View.GONE);
		}

	}


	public void setProgressEightVisible(boolean visible){

		if(visible){
			progressEight.setVisibility(View.VISIBLE);
		}
		else{
			progressEight.setVisibility(View.GONE);
		}

	}


	public void setProgressNineVisible(boolean visible){

		if(visible){
			progressNine.setVisibility(View.VISIBLE);
		}
		else{
			progressNine.setVisibility(View.GONE);
		}

	}


	/**
	 * Only the viewer's request code 555 triggers a reload. Direction 2 steps back one page if the
	 * current page now starts past the end of the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		showLoadingIndicator(false);
		if(requestCode == 555){
			try{
				loadFrames(2);
			}
			catch (Exception e) {
				LogUtils.logException(e);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which looks up every view by id.
		setContentView(R.layout.activity_gallary);
		// The loader is fetched before initViews queues the first load, which resets and fills the
		// slots through it.
		initImageLoader();
		initViews();


		// Banner and interstitial setup happen only when AppUtils.shouldShowAds allows it.
		if(AppUtils.shouldShowAds(getHostActivity())) {
			setupBannerAd(R.id.adLayout);
			maybeShowInterstitial();
		}
	}

	@Override
	public void onDestroy() {

		// Before super.onDestroy, resetViews cancels pending thumbnail loads and clearThumbnails
		// drops the images.
		removeBannerAd(true);
		resetViews();
		clearThumbnails();
		super.onDestroy();
	}
}
