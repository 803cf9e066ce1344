/*
 * A photo-editing screen that opens the image whose path arrives as the "image_uri" extra and
 * shows it in backgroundImage. It lets the user place sticker and text bitmaps as StickerViews on
 * canvasView, apply GPU lookup-table effects, tune brightness-like color filters and paint with a
 * brush overlay. It can also crop the photo or swap it for a gallery pick, and it saves by
 * capturing mainFrame to a file. Child screens report back through onActivityResult and a
 * broadcast receiver. originalBitmap is the shared base for effects and resets, and hasChanges
 * decides whether leaving asks to save first. onCreate must set imagePath before bindViews,
 * because bindViews ends by loading that path.
 */
package com.briroto.minnie.mouse.photoeditor.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.briroto.minnie.mouse.photoeditor.R;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.Brusheffect.BrushResourceLoader;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.FilePathResolver;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.colorfilter.ColorFilterUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.dialog.AlertHelper;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.response.ConfigResponse;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.sticker.StickerView;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.touch.MultiTouchListener;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.touch.TouchCallback;
import com.briroto.minnie.mouse.photoeditor.adapter.BrushAdapter;
import com.briroto.minnie.mouse.photoeditor.adapter.EffectAdapter;
import com.briroto.minnie.mouse.photoeditor.options.Preset;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

public class MagicActivity extends AdBaseActivity {
	/**
	 * Log tag for every LogUtils call in this screen; it holds the runtime simple class name.
	 */
	private String tag = getClass().getSimpleName();

	private AlertHelper alertHelper = new AlertHelper();
	ImageLoader imageLoader;

	private String imagePath;
	File imageFile;
	UpdateReceiver updateReceiver;

	/**
	 * Base image for every lookup effect and for the remove-all reset. setBackgroundBitmap
	 * replaces it whenever a new or cropped photo is loaded.
	 */
	private Bitmap originalBitmap;
	/**
	 * Latest effect result, or originalBitmap when effect 0 is chosen. FilterApplyTask returns it
	 * even when applying a filter throws, so the screen then keeps the previous result.
	 */
	private Bitmap currentBitmap;

	RelativeLayout mainFrame;
	ImageView backgroundImage;

	RelativeLayout canvasView;
	private StickerView selectedSticker;

	LinearLayout bottomMenu;
	ImageView cropButton;
	ImageView addPhotoButton;
	ImageView emojiButton;
	ImageView textButton;
	ImageView effectButton;
	ImageView emojiRemoveButton;
	ImageView saveButton;
	ImageView lockButton;
	ImageView adjButton;
	ImageView magicBrushButton;
	private AlertDialog alertDialog;

	HorizontalScrollView horizontalScroll;

	ImageView brightnessButton;
	ImageView contrastButton;
	ImageView exposureButton;
	ImageView hueButton;
	ImageView saturationButton;
	ImageView tempButton;

	View brightnessIndicator;
	View contrastIndicator;
	View exposureIndicator;
	View hueIndicator;
	View saturationIndicator;
	View tempIndicator;
	LinearLayout adjustSeekBarLayout;

	ImageView cancelButton;
	ImageView saveEffectButton;

	LinearLayout brightnessLayout;
	LinearLayout contrastLayout;
	LinearLayout exposureLayout;
	LinearLayout hueLayout;
	LinearLayout saturationLayout;
	LinearLayout tempLayout;
	ImageView backButton;
	SeekBar adjustSeekBar;
	ColorSeekBar tempSeekBar;
	LinearLayout colorBottomView;

	/**
	 * Starts true, meaning the background has no touch listener. Each press of lockButton flips it
	 * and attaches or removes the MultiTouchListener.
	 */
	boolean isLocked = true;

	private LinearLayout effectsHor;
	private LinearLayout adjLayout;
	private RecyclerView effectsList;
	/**
	 * Guards loadFilters so the effect list is built once. It is set as soon as the task is
	 * started, not when it finishes, so a second press during loading does not start another task.
	 */
	private boolean filtersLoaded = false;
	private GPUImage gpuImageFilter;
	private GPUImageLookupFilter gpuImage;

	/**
	 * Single click handler for every button, tool tile and brush action in this screen. It picks
	 * the branch by comparing the clicked view's identity with the bound fields.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ad steps run on every click, before the permission check, so even a click that is
			// then dropped still shows the interstitial.
			showInterstitialAd();
			prepareForAction();
			boolean hasError = false;
			// Without storage permission the click only requests it and returns, so the user has
			// to press the button again after granting it.
			if (!hasStoragePermission()) {
				hasError = true;
				requestStoragePermission(AppConstants.REQUEST_STORAGE_PERMISSION);
			}
			if (hasError) {
				return;
			}
			// Takes the selected sticker out of edit mode before any tool acts.
			clearStickerEditState();
			if (v == cropButton) {
				adjLayout.setVisibility(View.GONE);
				brushLayout.setVisibility(View.GONE);
				try {
					// hideView fades the effects strip out rather than removing it, so each tool
					// closes it before opening its own screen.
					if (effectsHor.getVisibility() == View.VISIBLE) {
						hideView(effectsHor);
					}
					openCropWithFile();

				} catch (Exception e) {
					LogUtils.logError(e);
				}

			} else if (v == addPhotoButton) {
				try {
					if (effectsHor.getVisibility() == View.VISIBLE) {
						hideView(effectsHor);
					}
					openGallery();
				} catch (Exception e) {
					LogUtils.logError(e);
				}

			} else if (v == emojiButton) {
				adjLayout.setVisibility(View.GONE);
				brushLayout.setVisibility(View.GONE);
				try {
					if (effectsHor.getVisibility() == View.VISIBLE) {
						hideView(effectsHor);
					}
					removeBannerAd(false);
					Intent intent = new Intent(getActivity(), StickerActivity.class);
					if (AppUtils.shouldShowAd(getActivity())) {
						// Request code 333 opens the sticker screen. onActivityResult handles only
						// 444, 292 and 393, and a sticker is added when stickerReceiver gets its
						// broadcast.
						startActivityWithAd(getActivity(), intent, 333);
					} else {
						startActivityForResult(intent, 333);
					}
				} catch (Exception e) {
					LogUtils.logError(e);
				}

			} else if (v == textButton) {
				adjLayout.setVisibility(View.GONE);
				brushLayout.setVisibility(View.GONE);
				try {
					if (effectsHor.getVisibility() == View.VISIBLE) {
						hideView(effectsHor);
					}
					removeBannerAd(false);
					Intent intent = new Intent(getActivity(), TextActivity.class);
					if (AppUtils.shouldShowAd(getActivity())) {
						startActivityWithAd(getActivity(), intent, 444);
					} else {
						startActivityForResult(intent, 444);
					}
				} catch (Exception e) {
					LogUtils.logError(e);
				}

			} else if (v == effectButton) {
				adjLayout.setVisibility(View.GONE);
				brushLayout.setVisibility(View.GONE);
				try {
					try {
						// If loadFilters throws, filtersLoaded stays false and the next press
						// tries again; the strip is still toggled below.
						if (!filtersLoaded) {
							loadFilters();
							filtersLoaded = true;
						}
					} catch (Exception e) {
						LogUtils.logError(e);
					}

					if (effectsHor.getVisibility() == View.VISIBLE) {
						hideView(effectsHor);
					} else {
						showView(effectsHor);
					}
				} catch (Exception e) {
					LogUtils.logError(e);
				}

			} else if (v == emojiRemoveButton) {
				try {
					if (effectsHor.getVisibility() == View.VISIBLE) {
						hideView(effectsHor);
					}
					// Drops every sticker view and the tracking list together, then shows
					// originalBitmap again, which also discards any lookup effect or baked
					// adjustment on screen. The image is reloaded from disk only when no bitmap
					// has been loaded yet.
					canvasView.removeAllViews();
					stickerViews.clear();
					if (originalBitmap != null) {
						setBackgroundBitmap(originalBitmap);
					} else {
						loadImage(imagePath, false);
					}
				} catch (Exception e) {
					LogUtils.logError(e);
				}
			} else if (v == saveButton) {
				brushLayout.setVisibility(View.GONE);
				try {
					if (effectsHor.getVisibility() == View.VISIBLE) {
						hideView(effectsHor);
					}
					// shareAfterSave true and finishAfterSave false: after a successful save,
					// sharePhoto opens the share screen and closes this one.
					SaveImageTask task = new SaveImageTask(true, false);
					task.execute(mainFrame);
				} catch (Exception e) {
					LogUtils.logError(e);
				}

			} else if (v == lockButton) {
				// When unlocked, the background takes touches through MultiTouchListener, which
				// reports to touchLockListener.
				if (isLocked) {
					isLocked = false;
					lockButton.setImageResource(R.drawable.btn_unlock);
					backgroundImage.setOnTouchListener(new MultiTouchListener(
							touchLockListener));
				} else {
					isLocked = true;
					lockButton.setImageResource(R.drawable.btn_lock);
					backgroundImage.setOnTouchListener(null);
				}

			} else if (v == adjButton) {
				toggleAdjustMenu();

			} else if (v == magicBrushButton) {
				// The brush panel replaces the bottom menu while it is open; Done is the branch
				// that brings the menu back.
				clearStickerEditState();

				hideView(effectsHor);
				adjLayout.setVisibility(View.GONE);
				brushLayout.setVisibility(View.VISIBLE);
				bottomMenu.setVisibility(View.GONE);
				try {
					if (!brushLoaded) {
						loadBrushThumbs();
						brushLoaded = true;
					}
				} catch (Exception e) {
					LogUtils.logError(e);
				}

			} else if (v == brushDeleteLayout) {
				brushOverlay.clearBrush();
			} else if (v == brushUndoLayout) {
				brushOverlay.undoBrush();
			} else if (v == brushDoneLayout) {
				// brushDone is read by OverlayBrushView. It is set true here, and picking a brush
				// sets it back to false.
				brushOverlay.brushDone = true;
				brushLayout.setVisibility(View.GONE);
				bottomMenu.setVisibility(View.VISIBLE);

			}

			else if (v == brightnessLayout) {
				// The visible indicator is the only record of which adjustment is active.
				// resetAdjustSeekBar, both seek listeners, cancel and save-effect all read it, so
				// all indicators are hidden before exactly one is shown.
				hideAllIndicators();
				brightnessIndicator.setVisibility(View.VISIBLE);
				horizontalScroll.requestChildFocus(brightnessLayout,
						brightnessLayout);
				// Must run after the indicator is made visible, because it picks the seek bar
				// range from that visibility.
				resetAdjustSeekBar();
				tempSeekBar.setVisibility(View.GONE);
				adjustSeekBar.setVisibility(View.VISIBLE);
				if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
					makeVisible(adjustSeekBarLayout);
				}
			} else if (v == contrastLayout) {
				hideAllIndicators();
				contrastIndicator.setVisibility(View.VISIBLE);
				horizontalScroll.requestChildFocus(contrastIndicator,
						contrastIndicator);
				resetAdjustSeekBar();
				tempSeekBar.setVisibility(View.GONE);
				adjustSeekBar.setVisibility(View.VISIBLE);
				if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
					makeVisible(adjustSeekBarLayout);
				}
			} else if (v == saturationLayout) {
				hideAllIndicators();
				saturationIndicator.setVisibility(View.VISIBLE);
				horizontalScroll.requestChildFocus(saturationIndicator,
						saturationIndicator);
				resetAdjustSeekBar();
				tempSeekBar.setVisibility(View.GONE);
				adjustSeekBar.setVisibility(View.VISIBLE);
				if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
					makeVisible(adjustSeekBarLayout);
				}
			} else if (v == exposureLayout) {
				hideAllIndicators();
				exposureIndicator.setVisibility(View.VISIBLE);
				horizontalScroll.requestChildFocus(exposureIndicator,
						exposureIndicator);
				resetAdjustSeekBar();
				tempSeekBar.setVisibility(View.GONE);
				adjustSeekBar.setVisibility(View.VISIBLE);
				if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
					makeVisible(adjustSeekBarLayout);
				}
			} else if (v == hueLayout) {
				hideAllIndicators();
				hueIndicator.setVisibility(View.VISIBLE);
				horizontalScroll
						.requestChildFocus(hueIndicator, hueIndicator);
				resetAdjustSeekBar();
				tempSeekBar.setVisibility(View.GONE);
				adjustSeekBar.setVisibility(View.VISIBLE);
				if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
					makeVisible(adjustSeekBarLayout);
				}
			} else if (v == tempLayout) {
				hideAllIndicators();
				tempIndicator.setVisibility(View.VISIBLE);
				horizontalScroll.requestChildFocus(tempIndicator, tempIndicator);
				resetAdjustSeekBar();
				// Temperature uses the ColorSeekBar instead of the 0 to 200 SeekBar, so the two
				// bars swap visibility here.
				tempSeekBar.setVisibility(View.VISIBLE);
				adjustSeekBar.setVisibility(View.GONE);
				if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
					makeVisible(adjustSeekBarLayout);
				}
			} else if (v == cancelButton) {
				// Cancel removes the live color filter and hides the slider. The progress reset
				// lets the next session start at the neutral point.
				backgroundImage.setColorFilter(0);
				makeGone(adjustSeekBarLayout);
				if (brightnessIndicator.getVisibility() == View.VISIBLE) {
					backgroundImage.setColorFilter(null);
					adjustSeekBar.setProgress(100);
				} else if (contrastIndicator.getVisibility() == View.VISIBLE) {
					backgroundImage.setColorFilter(null);
					adjustSeekBar.setProgress(100);
				} else if (saturationIndicator.getVisibility() == View.VISIBLE) {
					backgroundImage.setColorFilter(null);
					adjustSeekBar.setProgress(100);
				} else if (exposureIndicator.getVisibility() == View.VISIBLE) {
					backgroundImage.setColorFilter(null);
					adjustSeekBar.setProgress(100);
				} else if (hueIndicator.getVisibility() == View.VISIBLE) {
					backgroundImage.setColorFilter(null);
					adjustSeekBar.setProgress(100);
				} else if (tempIndicator.getVisibility() == View.VISIBLE) {
					backgroundImage.setColorFilter(null);
					adjustSeekBar.setProgress(70);
				}

			} else if (v == saveEffectButton) {
				// Save-effect bakes the live color filter into a new bitmap captured from
				// backgroundImage. It then clears the filter so it is not applied twice, and
				// originalBitmap stays as it was.
				if (colorBottomView.getVisibility() == View.VISIBLE) {
					if (brightnessIndicator.getVisibility() == View.VISIBLE) {
						Bitmap bitmap = AppUtils.captureView(backgroundImage);
						backgroundImage.setColorFilter(null);
						backgroundImage.setImageBitmap(bitmap);
						makeGone(adjustSeekBarLayout);
					} else if (contrastIndicator.getVisibility() == View.VISIBLE) {
						Bitmap bitmap = AppUtils.captureView(backgroundImage);
						backgroundImage.setColorFilter(null);
						backgroundImage.setImageBitmap(bitmap);
						makeGone(adjustSeekBarLayout);
					} else if (saturationIndicator.getVisibility() == View.VISIBLE) {
						Bitmap bitmap = AppUtils.captureView(backgroundImage);
						backgroundImage.setColorFilter(null);
						backgroundImage.setImageBitmap(bitmap);
						makeGone(adjustSeekBarLayout);
					} else if (exposureIndicator.getVisibility() == View.VISIBLE) {
						Bitmap bitmap = AppUtils.captureView(backgroundImage);
						backgroundImage.setColorFilter(null);
						backgroundImage.setImageBitmap(bitmap);
						makeGone(adjustSeekBarLayout);
					} else if (hueIndicator.getVisibility() == View.VISIBLE) {
						Bitmap bitmap = AppUtils.captureView(backgroundImage);
						backgroundImage.setColorFilter(null);
						backgroundImage.setImageBitmap(bitmap);
						makeGone(adjustSeekBarLayout);
					} else if (tempIndicator.getVisibility() == View.VISIBLE) {
						Bitmap bitmap = AppUtils.captureView(backgroundImage);
						backgroundImage.setColorFilter(null);
						backgroundImage.setImageBitmap(bitmap);
						makeGone(adjustSeekBarLayout);
					}
				}

			} else if (v == backButton) {
				// Back asks about saving only when hasChanges is set; otherwise it closes at once.
				if (hasChanges) {
					clearStickerEditState();
					showExitDialog();
				} else {
					finish();
				}

			}
		}
	};

	/**
	 * ImageLoader is a process-wide singleton; any failure here is logged and imageLoader stays
	 * null.
	 */
	private void initImageLoader() {
		try {
			this.imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			LogUtils.logError(e);
		}
	}

	/**
	 * Binds every view and attaches the shared listeners. The last step starts loading imagePath
	 * with fit-to-width scaling, so imagePath must already be set.
	 */
	private void bindViews() {
		mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
		backgroundImage = (ImageView) findViewById(R.id.img_main_background);
		canvasView = (RelativeLayout) findViewById(R.id.canvasView);

		bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
		cropButton = (ImageView) findViewById(R.id.img_crop);
		cropButton.setOnClickListener(buttonClickListener);
		addPhotoButton = (ImageView) findViewById(R.id.img_add_photo);
		addPhotoButton.setOnClickListener(buttonClickListener);
		emojiButton = (ImageView) findViewById(R.id.img_emoji);
		emojiButton.setOnClickListener(buttonClickListener);
		textButton = (ImageView) findViewById(R.id.img_textplus);
		textButton.setOnClickListener(buttonClickListener);
		effectButton = (ImageView) findViewById(R.id.img_effect);
		effectButton.setOnClickListener(buttonClickListener);
		emojiRemoveButton = (ImageView) findViewById(R.id.img_emojiremove);
		emojiRemoveButton.setOnClickListener(buttonClickListener);
		saveButton = (ImageView) findViewById(R.id.img_save);
		saveButton.setOnClickListener(buttonClickListener);
		lockButton = (ImageView) findViewById(R.id.img_lock);
		lockButton.setOnClickListener(buttonClickListener);
		adjButton = (ImageView) findViewById(R.id.img_adj);
		adjButton.setOnClickListener(buttonClickListener);
		magicBrushButton = (ImageView) findViewById(R.id.img_magic_brush);
		magicBrushButton.setOnClickListener(buttonClickListener);

		horizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
		brightnessButton = (ImageView) findViewById(R.id.img_brightness);
		contrastButton = (ImageView) findViewById(R.id.img_contrast);
		saturationButton = (ImageView) findViewById(R.id.img_saturation);
		exposureButton = (ImageView) findViewById(R.id.img_exposure);
		hueButton = (ImageView) findViewById(R.id.img_hue);
		tempButton = (ImageView) findViewById(R.id.img_temp);

		cancelButton = (ImageView) findViewById(R.id.img_cancel);
		cancelButton.setOnClickListener(buttonClickListener);
		saveEffectButton = (ImageView) findViewById(R.id.img_saveEffect);
		saveEffectButton.setOnClickListener(buttonClickListener);

		backButton = (ImageView) findViewById(R.id.img_back);
		backButton.setOnClickListener(buttonClickListener);

		adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust);

		tempSeekBar = (ColorSeekBar) findViewById(R.id.seekbar_adjustTemp);
		
		adjustSeekBar.setOnSeekBarChangeListener(seekBarListener);
		tempSeekBar.setOnColorChangeListener(colorChangeListener);
		
		brightnessLayout = (LinearLayout) findViewById(R.id.ll_img_brightness);
		contrastLayout = (LinearLayout) findViewById(R.id.ll_img_contrast);
		saturationLayout = (LinearLayout) findViewById(R.id.ll_img_saturation);
		exposureLayout = (LinearLayout) findViewById(R.id.ll_img_exposure);
		hueLayout = (LinearLayout) findViewById(R.id.ll_img_hue);
		tempLayout = (LinearLayout) findViewById(R.id.ll_img_temp);

		brightnessLayout.setOnClickListener(buttonClickListener);
		contrastLayout.setOnClickListener(buttonClickListener);
		saturationLayout.setOnClickListener(buttonClickListener);
		exposureLayout.setOnClickListener(buttonClickListener);
		hueLayout.setOnClickListener(buttonClickListener);
		tempLayout.setOnClickListener(buttonClickListener);

		brightnessIndicator = findViewById(R.id.indicator_brightness);
		contrastIndicator = findViewById(R.id.indicator_contrast);
		saturationIndicator = findViewById(R.id.indicator_saturation);
		exposureIndicator = findViewById(R.id.indicator_exposure);
		hueIndicator = findViewById(R.id.indicator_hue);
		tempIndicator = findViewById(R.id.indicator_temp);

		adjustSeekBarLayout = (LinearLayout) findViewById(R.id.ll_adjustSeekbar);
		colorBottomView = (LinearLayout) findViewById(R.id.bottom_view_color);

		adjLayout = (LinearLayout) findViewById(R.id.ll_adj);
		brushLayout = (LinearLayout) findViewById(R.id.ll_bursh);

		// BrushResourceLoader supplies the brush resource for a thumbnail position when one is
		// tapped.
		brushResLoader = BrushResourceLoader.getInstance(getActivity());
		brushOverlay = (OverlayBrushView) findViewById(R.id.brushoverlay);
		brushDeleteLayout = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
		brushDeleteLayout.setOnClickListener(buttonClickListener);

		brushUndoLayout = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
		brushUndoLayout.setOnClickListener(buttonClickListener);

		brushDoneLayout = (LinearLayout) findViewById(R.id.layMagicBrushDone);
		brushDoneLayout.setOnClickListener(buttonClickListener);

		brushEffectsHor = (LinearLayout) findViewById(R.id.brush_effects_hor);
		brushEffectsList = (RecyclerView) findViewById(R.id.brush_effects_layout);
		LinearLayoutManager brushLayoutManager = new LinearLayoutManager(this);
		brushLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		brushEffectsList.setLayoutManager(brushLayoutManager);
		brushEffectsList.setItemAnimator(new DefaultItemAnimator());

		effectsHor = (LinearLayout) findViewById(R.id.effects_hor);
		adjLayout = (LinearLayout) findViewById(R.id.ll_adj);
		effectsList = (RecyclerView) findViewById(R.id.effects_layout);
		LinearLayoutManager effectsLayoutManager = new LinearLayoutManager(this);
		effectsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		effectsList.setLayoutManager(effectsLayoutManager);
		effectsList.setItemAnimator(new DefaultItemAnimator());
		// crop true scales the first image to the width of the screen minus margins, through
		// calcFitScale.
		loadImage(imagePath, true);
	}

	/**
	 * Fills brushAssets with ten asset URIs, b1 to b10, on a background thread. It then attaches a
	 * BrushAdapter on the UI thread, and the loading indicator is shown for the whole run.
	 */
	private void loadBrushThumbs() {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... params) {
				try {
					// Cleared first so a repeated call does not add duplicate thumbnails.
					brushAssets.clear();
					brushAssets.add("assets://brushthumb/b1.png");
					brushAssets.add("assets://brushthumb/b2.png");
					brushAssets.add("assets://brushthumb/b3.png");
					brushAssets.add("assets://brushthumb/b4.png");
					brushAssets.add("assets://brushthumb/b5.png");
					brushAssets.add("assets://brushthumb/b6.png");
					brushAssets.add("assets://brushthumb/b7.png");
					brushAssets.add("assets://brushthumb/b8.png");
					brushAssets.add("assets://brushthumb/b9.png");
					brushAssets.add("assets://brushthumb/b10.png");

				} catch (Exception e) {
					try {
						LogUtils.logError(e);
					} catch (Exception e1) {
						LogUtils.logError(e1);
					}
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				BrushAdapter brushAdapter = new BrushAdapter(
						MagicActivity.this, brushAssets, imageLoader);
				brushEffectsList.setAdapter(brushAdapter);

				brushAdapter
						.setOnItemClickListener(new BrushAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(View view, final int position) {
								// The brush is applied 500 ms after the tap. The adapter position
								// is used directly as the BrushResourceLoader index, so thumbnail
								// 0 maps to brush resource 0.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {

										brushOverlay
												.setBrushResFoundMap(brushResLoader
														.getBrushRes(position));
										brushOverlay.brushDone = false;

									}
								}, 500);

							}
						});

				showLoadingIndicator(false);
			}

			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingIndicator(true);
			}
		};

		task.execute();
	}

	/**
	 * Opening the adjust menu closes the brush and effects panels first; a second press hides the
	 * adjust menu again.
	 */
	private void toggleAdjustMenu() {
		brushLayout.setVisibility(View.GONE);
		hideView(effectsHor);
		if (adjLayout.getVisibility() == View.VISIBLE) {
			hideView(adjLayout);
		} else {
			showView(adjLayout);
		}
	}

	/**
	 * Two receivers are registered: a local one for packageName + ".UPDATE_ACTION" config updates,
	 * and a system-wide one for "ACTION_DASH" sticker results. Both are released in onDestroy.
	 */
	private void registerUpdateReceiver() {
		try {
			updateReceiver = new UpdateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(getActivity().getPackageName()
					+ ".UPDATE_ACTION");
			LocalBroadcastManager.getInstance(getActivity())
					.registerReceiver(updateReceiver, filter);
			// stickerReceiver is registered with the Context, not LocalBroadcastManager, so it
			// must be removed with unregisterReceiver.
			registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases only the local receiver; onDestroy removes stickerReceiver separately.
	 */
	private void unregisterUpdateReceiver() {
		try {
			if (updateReceiver != null) {

				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);

			}
		} catch (Exception e) {
			LogUtils.logError(e);
		}
	}

	/**
	 * Dismisses a showing dialog, cancels it and drops the reference, so showExitDialog never
	 * keeps two dialogs.
	 */
	private void dismissAlertDialog() {
		try {
			if (alertDialog != null) {
				if (alertDialog.isShowing()) {

					alertDialog.dismiss();
				}
				alertDialog.cancel();
				alertDialog = null;
			}
		} catch (Exception e) {
			LogUtils.logError(e);
		}
	}

	/**
	 * Builds 21 presets, "filter_0" to "filter_20". Index 0 means the original image, and index i
	 * above 0 maps to drawable "lookup" + (i - 1), for example filter_5 to lookup4.
	 */
	private void buildFilterItems() {
		filterItems.clear();
		for (int i = 0; i < 21; i++) {
			filterItems.add(new Preset("filter_" + i, false));
		}
	}

	/**
	 * Builds the preset list off the UI thread, then marks preset 0 as checked and attaches the
	 * EffectAdapter. A tap on an item starts a FilterApplyTask for that position.
	 */
	private void loadFilters() {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... params) {
				try {
					buildFilterItems();
				} catch (Exception e) {
					LogUtils.logError(e);
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// Preset 0 is the original image, so it starts checked.
				if (filterItems.size() > 0) {
					filterItems.get(0).checked = true;
				}

				EffectAdapter effectAdapter = new EffectAdapter(MagicActivity.this,
						filterItems);
				effectsList.setAdapter(effectAdapter);

				effectAdapter
						.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(View view, final int position) {
								// Clears every check first, so only the tapped preset stays
								// checked.
								for (int i = 0; i < filterItems.size(); i++) {
									filterItems.get(i).checked = false;
								}
								filterItems.get(position).checked = true;

								hasChanges = true;

								// Each tap starts its own task; every task works from
								// originalBitmap, so effects never stack.
								FilterApplyTask applyTask = new FilterApplyTask(
										position);
								applyTask.execute();

							}
						});

				showLoadingIndicator(false);
			}

			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingIndicator(true);
			}
		};

		task.execute();
	}

	/**
	 * Uses GONE-style direct visibility, not the fade that showView uses.
	 */
	private void makeVisible(View view) {
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Moves edit mode to the given sticker. A null view makes setInEdit throw, and the catch logs
	 * it after selectedSticker has already been set to null.
	 */
	private void setSelectedSticker(StickerView view) {
		try {
			if (selectedSticker != null) {
				selectedSticker.setInEdit(false);
			}
			this.selectedSticker = view;
			this.selectedSticker.setInEdit(true);
		} catch (Exception e) {
			LogUtils.logError(e);
		}
	}

	private void loadImage(final String filePath, final boolean crop) {
		LogUtils.logInfo(tag, "file_path:" + filePath);

		// remove existing cache
		com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + filePath, imageLoader.getMemoryCache());
		com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + filePath, imageLoader.getDiskCache());
		// load image
		imageLoader.loadImage("file://" + filePath,
				new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri,
												 View view) {
						LogUtils.logInfo(tag, "onLoadingStarted");
						showLoadingIndicator(true);
					}

					@Override
					public void onLoadingFailed(String imageUri,
												View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						LogUtils.logInfo(tag, "onLoadingFailed");
						showLoadingIndicator(false);
					}

					@Override
					public void onLoadingComplete(String imageUri,
												  View view, Bitmap loadedImage) {
						LogUtils.logInfo(tag, "Image Loaded");
						showLoadingIndicator(false);
						// Initial loads and crop results are scaled to fit the screen width.
						// Gallery picks and resets are shown as decoded.
						if (crop) {
							float fitScale = calcFitScale(loadedImage);
							Bitmap mainBitmap = scaleBitmap(loadedImage,
									fitScale);
							setBackgroundBitmap(mainBitmap);
						} else {
							setBackgroundBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri,
												   View view) {
						LogUtils.logInfo(tag, "onLoadingCancelled");
						showLoadingIndicator(false);
					}
				});
	}

	/**
	 * Returns the factor that makes the bitmap as wide as the screen minus backgroundImage's left
	 * and right margins. Example: screen 1080, margins 20 + 20, bitmap 2080 wide gives 1040 / 2080
	 * = 0.5.
	 */
	private float calcFitScale(Bitmap bitmap) {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundImage
				.getLayoutParams();
		int padding = params.leftMargin + params.rightMargin;
		screenWidth = screenWidth - padding;

		return ((float) screenWidth) / bitmap.getWidth();
	}

	/**
	 * GONE frees the layout space, whereas hideView leaves the view INVISIBLE.
	 */
	private void makeGone(View view) {
		view.setVisibility(View.GONE);
	}

	/**
	 * Request code 393 sends the path as "image_uri"; the cropped file comes back as "cropp_path".
	 */
	private void openCropActivity(final String filePath) {
		removeBannerAd(false);
		Intent intent = new Intent(this, CropActivity.class);
		intent.putExtra("image_uri", filePath);
		if (AppUtils.shouldShowAd(getActivity())) {
			startActivityWithAd(getActivity(), intent, 393);
		} else {
			startActivityForResult(intent, 393);
		}
	}

	/**
	 * A null bitmap is ignored. Otherwise the bitmap becomes both the effect base and the current
	 * result, and hasChanges is set, even for the first load in bindViews.
	 */
	private void setBackgroundBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			hasChanges = true;
			originalBitmap = bitmap;
			currentBitmap = originalBitmap;
			backgroundImage.setImageBitmap(originalBitmap);
		}
	}

	/**
	 * Scales both sides by the same ratio and truncates to int. Example: 2080 x 1560 at 0.5 gives
	 * 1040 x 780. A ratio small enough to give a zero side makes createScaledBitmap throw
	 * IllegalArgumentException.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, float ratio) {

		int newHeight = (int) (bitmap.getHeight() * ratio);
		int newWidth = (int) (bitmap.getWidth() * ratio);

		return Bitmap.createScaledBitmap(bitmap, newWidth,
				newHeight, true);
	}

	/**
	 * Wraps a bitmap in a new StickerView that fills and centers in canvasView, tracks it in
	 * stickerViews and makes it the selected sticker. A null bitmap, which BitmapFactory returns
	 * when decoding fails, adds nothing.
	 */
	public void addStickerFromBitmap(final Bitmap bitmap) {
		if (bitmap != null) {
			try {
				hasChanges = true;
				final StickerView stickerView = new StickerView(this);

				stickerView.setBitmap(bitmap);
				stickerView
						.setOperationListener(new StickerView.StickerOperationListener() {
							@Override
							public void onDeleteClick() {
								// Delete removes the sticker from both the tracking list and the
								// canvas so they stay in step.
								stickerViews.remove(stickerView);
								canvasView.removeView(stickerView);
							}

							@Override
							public void onEdit(StickerView view) {
								// Edit mode moves from the old selected sticker to the one being
								// edited.
								selectedSticker.setInEdit(false);
								selectedSticker = view;
								hasChanges = true;
								selectedSticker.setInEdit(true);
							}
						});

				// MATCH_PARENT lets the sticker view cover the whole canvas, and CENTER_IN_PARENT
				// keeps it centered.
				RelativeLayout.LayoutParams stkParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				stkParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				canvasView.addView(stickerView, stkParams);
				stickerViews.add(stickerView);
				setSelectedSticker(stickerView);
			} catch (Exception e) {
				LogUtils.logError(e);
			}
		}

	}

	/**
	 * Opens the share screen with the saved file path and closes this editor.
	 */
	public void sharePhoto(final String fileUri) {
		Intent intent = new Intent(getApplicationContext(),
				SharePhoto.class);
		intent.putExtra("image_uri", fileUri);
		startActivity(intent);
		finish();
	}

	/**
	 * Fades the view to alpha 0 over 100 ms and only then makes it INVISIBLE. Before Jelly Bean it
	 * becomes INVISIBLE at once.
	 */
	public void hideView(final View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.animate().alpha(0.0f).setDuration(100)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							view.setVisibility(View.INVISIBLE);
						}
					});
		} else
			view.setVisibility(View.INVISIBLE);
	}

	/**
	 * All six indicators become INVISIBLE, so none is treated as the active adjustment.
	 */
	public void hideAllIndicators() {
		brightnessIndicator.setVisibility(View.INVISIBLE);
		contrastIndicator.setVisibility(View.INVISIBLE);
		exposureIndicator.setVisibility(View.INVISIBLE);
		hueIndicator.setVisibility(View.INVISIBLE);
		saturationIndicator.setVisibility(View.INVISIBLE);
		tempIndicator.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets up the seek bar for the active adjustment. The five SeekBar tools use range 0 to 200
	 * with 100 as neutral, and temperature moves the ColorSeekBar to position 50.
	 */
	public void resetAdjustSeekBar() {
		if (brightnessIndicator.getVisibility() == View.VISIBLE) {
			adjustSeekBar.setMax(200);
			adjustSeekBar.setProgress(100);
		} else if (contrastIndicator.getVisibility() == View.VISIBLE) {
			adjustSeekBar.setMax(200);
			adjustSeekBar.setProgress(100);
		} else if (saturationIndicator.getVisibility() == View.VISIBLE) {
			adjustSeekBar.setMax(200);
			adjustSeekBar.setProgress(100);
		} else if (exposureIndicator.getVisibility() == View.VISIBLE) {
			adjustSeekBar.setMax(200);
			adjustSeekBar.setProgress(100);
		} else if (hueIndicator.getVisibility() == View.VISIBLE) {

			adjustSeekBar.setMax(200);
			adjustSeekBar.setProgress(100);
		} else if (tempIndicator.getVisibility() == View.VISIBLE) {
			tempSeekBar.setColorBarPosition(50);
		}
	}

	/**
	 * A no-op when no sticker has been selected yet.
	 */
	public void clearStickerEditState() {
		if (selectedSticker != null) {
			selectedSticker.setInEdit(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every return clears the loading indicator, including the one openGallery shows before
		// opening the picker.
		showLoadingIndicator(false);
		LogUtils.logInfo(tag, "requestCode: " + requestCode);
		LogUtils.logInfo(tag, "resultCode : " + resultCode);

		// 444 is the text screen. A non-empty "text_path" is decoded from disk and added as a
		// sticker.
		if (requestCode == 444) {
			if (AppUtils.shouldShowAd(getActivity())) {
				// The banner removed before each child screen is put back when its result arrives.
				setupBannerAd(R.id.adLayout);
			}
			if (resultCode == RESULT_OK) {

				if (data != null && data.getExtras() != null
						&& data.getExtras().containsKey("text_path")) {

					String textPath = data
							.getStringExtra("text_path");
					if (textPath != null && textPath.length() != 0) {

						try {
							Bitmap bitmap = BitmapFactory
									.decodeFile(textPath);
							if (bitmap != null) {
								LogUtils.logInfo(tag,
										"decodeFile getHeight is "
												+ bitmap.getHeight());
								LogUtils.logInfo(tag,
										"decodeFile getHeight is "
												+ bitmap.getWidth());
								addStickerFromBitmap(bitmap);
							}
						} catch (Exception e) {
							LogUtils.logError(e);
						}
					}
				}

			}
		} else if (requestCode == 292) {
			if (AppUtils.shouldShowAd(getActivity())) {
				setupBannerAd(R.id.adLayout);
			}
			if (resultCode == RESULT_OK) {
				showInterstitialAd();
				Uri pickedUri = null;
				// If the returned URI cannot be resolved to an existing file, the missing-picture
				// message is shown and imageFile goes back to the photo already in the editor.
				File previousFile = imageFile;
				imageFile = null;
				if (data != null && data.getData() != null) {
					pickedUri = data.getData();
					LogUtils.logInfo(tag, "tmp_fileUri : "
							+ pickedUri.getPath());
					// FilePathResolver turns the picker URI into a file path. A null or empty path
					// leaves imageFile null, which leads to the fallback below.
					String selectedImagePath = FilePathResolver.getPath(
							getActivity(), pickedUri);

					if (selectedImagePath != null
							&& selectedImagePath.length() != 0) {

						LogUtils.logInfo(tag, "selectedImagePath : "
								+ selectedImagePath);

						imageFile = new File(selectedImagePath);
						LogUtils.logInfo(tag, "fileUri : "
								+ imageFile.getAbsolutePath());
					}
				}
				if (imageFile != null && imageFile.exists()) {

					imagePath = imageFile.getAbsolutePath();
					LogUtils.logInfo(tag, "file_path::" + imagePath);
					// The new photo becomes imagePath and is shown unscaled; later crops then use
					// this file.
					loadImage(imagePath, false);
				} else {
					imageFile = previousFile;
					alertHelper.showMessage(
							getActivity(),
							getString(R.string.Picture_not_exist_in_memory_card));

				}
			}
		} else if (requestCode == 393) {
			if (AppUtils.shouldShowAd(getActivity())) {
				setupBannerAd(R.id.adLayout);
			}
			if (resultCode == RESULT_OK) {
				if (data != null && data.getExtras() != null
						&& data.getExtras().containsKey("cropp_path")) {

					String croppedPath = data
							.getStringExtra("cropp_path");
					if (croppedPath != null && croppedPath.length() != 0) {
						// The crop output is loaded with fit-to-width scaling and becomes the new
						// originalBitmap.
						loadImage(croppedPath, true);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// When the effects strip is visible, back only closes it; a second back then leaves or
		// asks to save.
		if (effectsHor.getVisibility() == View.VISIBLE) {
			hideView(effectsHor);
		} else {
			if (hasChanges) {
				clearStickerEditState();
				showExitDialog();
			} else {
				super.onBackPressed();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magic);
		// Without "image_uri" finish() is requested, but the rest of onCreate still runs.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("image_uri")) {
			imagePath = getIntent().getExtras().getString(
					"image_uri");
			imageFile = new File(imagePath);
		} else {
			finish();
		}
		initImageLoader();
		registerUpdateReceiver();
		// Both GPUImage objects are created before bindViews, so they exist before any effect can
		// be picked.
		gpuImage = new GPUImageLookupFilter();

		gpuImageFilter = new GPUImage(getActivity());

		// Runs last because it starts loadImage, which needs imagePath and imageLoader set above.
		bindViews();

	}

	@Override
	public void onDestroy() {
		// All three release steps share one try, and super.onDestroy runs whatever happens.
		try {
			removeBannerAd(true);
			unregisterUpdateReceiver();
			unregisterReceiver(stickerReceiver);
		} catch (Exception e) {
			LogUtils.logError(e);
		}
		super.onDestroy();
	}

	/**
	 * Animates alpha back to 1 over 100 ms and sets VISIBLE only when the animation ends. A view
	 * that was INVISIBLE therefore appears at the end of the fade.
	 */
	public void showView(final View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.animate().alpha(1.0f).setDuration(100)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							view.setVisibility(View.VISIBLE);
						}
					});
		} else
			view.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks whether to save before leaving. Save stores the image and finishes, Discard finishes
	 * without saving, and the dialog is cancelable.
	 */
	public void showExitDialog() {
		try {
			// Any earlier dialog is closed first, so only one exit dialog exists at a time.
			dismissAlertDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getActivity()));
			builder.setTitle(R.string.save_changes);
			builder.setMessage(R.string.save_changes_msg);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.save,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								if (dialog != null) {
									dialog.dismiss();
								}
								// finishAfterSave is true, so onPostExecute closes the screen and
								// does not share. If the save fails the screen stays open.
								SaveImageTask task = new SaveImageTask(true, true);
								task.execute(mainFrame);

							} catch (Exception e) {
								LogUtils.logError(e);
							}
						}
					});
			builder.setNegativeButton(R.string.discard,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								if (dialog != null) {
									dialog.dismiss();
								}
								getActivity().finish();
							} catch (Exception e) {
								LogUtils.logError(e);
							}
						}
					});

			alertDialog = builder.create();
			alertDialog.show();

			// The positive button takes the stored theme color, default "#424242". An invalid
			// stored value makes parseColor throw, and the catch logs it after the dialog is
			// already shown.
			int appColor = Color.parseColor(AppUtils.getPreference(getActivity(),
					"APP_COLOR_THEME", "#424242"));
			alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
					.setTextColor(
							getResources().getColor(
									R.color.txt_light_gray));
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setTextColor(appColor);

		} catch (Exception e) {
			LogUtils.logError(e);
		}

	}

	/**
	 * Opens an ACTION_PICK image chooser under request code 292. The loading indicator shown here
	 * is cleared in onActivityResult.
	 */
	public void openGallery() {
		try {
			removeBannerAd(false);
			showLoadingIndicator(true);
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			if (AppUtils.shouldShowAd(getActivity())) {
				startActivityWithAd(getActivity(), intent, 292);
			} else {
				startActivityForResult(intent, 292);
			}
		} catch (Exception e) {
			LogUtils.logError(e);
		}
	}

	/**
	 * Crop uses imageFile: the photo the editor was opened with, or the one the gallery result
	 * set. When that file is gone, the missing-picture message is shown instead.
	 */
	public void openCropWithFile() {
		if (imageFile != null && imageFile.exists()) {
			String filePath = imageFile.getAbsolutePath();
			LogUtils.logInfo(tag, "file_path::" + filePath);
			openCropActivity(filePath);
		} else {
			alertHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));

		}
	}

	/**
	 * Reads config pushed as JSON in the packageName + ".SPLASH_DATA" extra. It stores the
	 * service-blocked and ads-enabled preferences and may show a notice.
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.logInfo(tag,
					"UpdateAppData UPDATE_ACTION Call:" + intent.getAction());

			if (intent.getAction().equals(
					getActivity().getPackageName() + ".UPDATE_ACTION")) {
				LogUtils.logInfo(tag, "UpdateAppData UPDATE_ACTION Call:");

				Bundle bundle = intent.getExtras();

				if (bundle != null
						&& bundle.containsKey(getActivity().getPackageName()
								+ ".SPLASH_DATA")) {

					String response = bundle
							.getString(getActivity().getPackageName() + ".SPLASH_DATA");
					// A missing or empty payload is ignored.
					if (response != null && response.length() > 0) {
						LogUtils.logInfo(tag, "UpdateAppData response:"
								+ response);
						Type type = new com.google.gson.reflect.TypeToken<ConfigResponse>() {
						}.getType();
						// Gson maps the JSON into ConfigResponse and returns null for an empty
						// document, which the checks below allow for.
						ConfigResponse result = new com.google.gson.Gson().fromJson(response, type);

						// Status 1 or 2 clears the blocked flag, and showAds == 1 enables ads. A
						// notice of type 1 or 2 is shown only when its versionCode is greater than
						// the installed one.
						if (result != null
								&& (result.status == 1 || result.status == 2)) {
							AppUtils.setPreference(getActivity(),
									AppConstants.PREF_SERVICE_BLOCKED, false);

							if (result.showAds == 1) {
								AppUtils.setPreference(getActivity(),
										AppConstants.PREF_ADS_ENABLED, true);
								releaseAds();
							} else {
								AppUtils.setPreference(getActivity(),
										AppConstants.PREF_ADS_ENABLED, false);

							}

							if (result.notice != null
									&& (result.notice.type == 1 || result.notice.type == 2)) {
								if (result.notice.versionCode > AppUtils
										.getAppVersionCode(getActivity())) {
									alertHelper.showNotice(getActivity(),
											result.notice.type, result.notice.message);
								}
							}
						} else if (result != null
								&& result.status == 3) {
							// Status 3 marks the service as blocked and shows the no-service
							// message. Any other status changes nothing.
							AppUtils.setPreference(getActivity(),
									AppConstants.PREF_SERVICE_BLOCKED, true);
							alertHelper.showMessage(getActivity(),
									getString(R.string.no_service_available), false, true);
						}

					}
				}
			}
		}
	}

	/** StikerEdit's OK sends the sticker it saved as this broadcast; it is added to the canvas. */
	BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries a file path. If it is missing or cannot be decoded, decodeFile
			// returns null and addStickerFromBitmap adds nothing.
			addStickerFromBitmap(BitmapFactory.decodeFile(intent.getStringExtra("sticker_path")));
		}
	};

	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress 0 to 200 is turned into an amount from -100 to 100 around the neutral 100.
			// Example: progress 150 gives 50, and 100 gives 0. The indicator chooses which
			// ColorFilterUtils filter gets it.
			if (brightnessIndicator.getVisibility() == View.VISIBLE) {
				LogUtils.logDebug(tag, "Brightness Adjust Seekbar");
				int brightness = 0;
				if (progress != 100) {
					brightness = progress - 100;
				}
				backgroundImage.setColorFilter(ColorFilterUtils
						.brightnessFilter(brightness));
			} else if (contrastIndicator.getVisibility() == View.VISIBLE) {
				LogUtils.logDebug(tag, "Contrast Adjust Seekbar");
				int amount = 0;
				if (progress != 100) {
					amount = progress - 100;
				}
				backgroundImage.setColorFilter(ColorFilterUtils
						.contrastFilter(amount));
			} else if (saturationIndicator.getVisibility() == View.VISIBLE) {
				LogUtils.logDebug(tag, "Saturation Adjust Seekbar");
				int amount = 0;
				if (progress != 100) {
					amount = progress - 100;
				}
				backgroundImage.setColorFilter(ColorFilterUtils
						.saturationFilter(amount));
			} else if (exposureIndicator.getVisibility() == View.VISIBLE) {
				LogUtils.logDebug(tag, "Exposure Adjust Seekbar");
				int amount = 0;
				if (progress != 100) {
					amount = progress - 100;
				}
				backgroundImage.setColorFilter(ColorFilterUtils
						.exposureFilter(amount));
			} else if (hueIndicator.getVisibility() == View.VISIBLE) {
				LogUtils.logDebug(tag, "Hue Adjust Seekbar");
				int amount = 0;
				if (progress != 100) {
					amount = progress - 100;
				}
				backgroundImage.setColorFilter(ColorFilterUtils
						.hueFilter(amount));
			}
		}
	};

	ColorSeekBar.OnColorChangeListener colorChangeListener = new ColorSeekBar.OnColorChangeListener() {

		@Override
		public void onColorChanged(int position, int value, int color) {

			// Temperature is driven by the picked color's red, green and blue parts, not by a
			// numeric offset, and it applies only while its indicator is the active one.
			if (tempIndicator.getVisibility() == View.VISIBLE) {
				LogUtils.logDebug(tag, "Tempature Adjust Seekbar");
				backgroundImage.setColorFilter(ColorFilterUtils
						.temperatureFilter(Color.red(color), Color.green(color),
								Color.blue(color)));

			}
		}

	};

	/**
	 * Tracks the sticker views that are on canvasView; delete and remove-all keep it in step with
	 * the canvas.
	 */
	private ArrayList<View> stickerViews = new ArrayList<View>();
	/**
	 * Set by image loads, sticker edits, effect picks and background touches, and cleared only
	 * after a successful save. It decides whether back or close shows the exit dialog.
	 */
	boolean hasChanges = false;

	/**
	 * Captures the view passed to execute, normally mainFrame, and saves it to a file. Afterwards
	 * it finishes, shares, or does nothing, depending on its two flags.
	 */
	private class SaveImageTask extends AsyncTask<RelativeLayout, Void, String> {
		final boolean shareAfterSave;
		final boolean finishAfterSave;

		public SaveImageTask(final boolean shareAfterSave,
				final boolean finishAfterSave) {
			super();
			this.shareAfterSave = shareAfterSave;
			this.finishAfterSave = finishAfterSave;
		}

		protected String doInBackground(RelativeLayout... params) {
			String filePath = null;
			try {
				// Only params[0] is used. A null capture leaves filePath null, and onPostExecute
				// then just clears the indicator.
				Bitmap resultBitmap = AppUtils.captureView(params[0]);
				if (resultBitmap != null) {
					filePath = AppUtils.saveBitmap(getActivity(), resultBitmap,
							saveFileName, saveQuality, saveFormat);
				}
			} catch (Exception e) {
				LogUtils.logError(getActivity(), "SaveFilesTask", e);
			}
			return filePath;
		}

		protected void onPostExecute(String filePath) {
			super.onPostExecute(filePath);
			try {
				showLoadingIndicator(false);
				// On failure hasChanges is left set, so leaving still asks to save.
				if (filePath == null || filePath.length() == 0) {
					return;
				}

				hasChanges = false;
				// finishAfterSave is checked first, so with both flags true the screen closes
				// without sharing.
				if (finishAfterSave) {
					getActivity().finish();
				} else if (shareAfterSave) {

					sharePhoto(filePath);
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
				LogUtils.logError(e);
			}

		}

		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingIndicator(true);
		}

	}

	private int saveQuality = 100;
	private String saveFormat = "png";
	/**
	 * Built once when the activity is created, from the seconds since the epoch, so every save
	 * from this instance passes the same name.
	 */
	private String saveFileName = "Micky Mouse Photo Editor" + "_"
			+ (System.currentTimeMillis() / 1000);

	/**
	 * Presets shown in the effect list; their checked flags mark the current choice.
	 */
	private ArrayList<Preset> filterItems = new ArrayList<Preset>();

	/**
	 * Applies one lookup effect to originalBitmap off the UI thread and shows the result. Index 0
	 * returns the original image unchanged.
	 */
	private class FilterApplyTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * Overwritten by the constructor; each task handles exactly one index.
		 */
		int filterIndex = 1;

		public FilterApplyTask(int filter) {
			filterIndex = filter;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				// index 0 restores the original; others use drawable "lookup" + (index - 1)
				if (filterIndex == 0) {
					currentBitmap = originalBitmap;
				} else {
					int resId = getResources().getIdentifier(
							"lookup" + (filterIndex - 1), "drawable",
							getPackageName());
					// The lookup table image is loaded from the resource found by name, and it is
					// applied to originalBitmap, never to the last result.
					gpuImage.setBitmap(BitmapFactory
							.decodeResource(getResources(), resId));
					gpuImageFilter.setImage(originalBitmap);
					gpuImageFilter.setFilter(gpuImage);

					currentBitmap = gpuImageFilter.getBitmapWithFilterApplied();
				}
			} catch (Exception e) {

				LogUtils.logError(e);
			}
			// Returns currentBitmap even when an exception was logged, so the screen keeps showing
			// the last good result.
			return currentBitmap;
		}

		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			showLoadingIndicator(false);
			// A null result leaves the current image on screen.
			if (result != null) {
				backgroundImage.setImageBitmap(result);
			}

		}

		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingIndicator(true);
		}

	};

	private OverlayBrushView brushOverlay;

	private BrushResourceLoader brushResLoader;

	private LinearLayout brushLayout;
	private LinearLayout brushDeleteLayout;
	private LinearLayout brushUndoLayout;
	private LinearLayout brushDoneLayout;

	private LinearLayout brushEffectsHor;
	private RecyclerView brushEffectsList;
	/**
	 * Asset URIs for the brush thumbnails, filled by loadBrushThumbs.
	 */
	private ArrayList<String> brushAssets = new ArrayList<>();
	/**
	 * Set right after loadBrushThumbs starts, so the thumbnails load only once.
	 */
	private boolean brushLoaded = false;

	/**
	 * Callback for the unlocked background. A touch down counts as a change and takes the selected
	 * sticker out of edit mode; up and move do nothing.
	 */
	TouchCallback touchLockListener = new TouchCallback() {

		@Override
		public void onTouched(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hasChanges = true;
				clearStickerEditState();
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
			}
		}
	};

	/**
	 * Shortcut for the host activity from the base class, used wherever a FragmentActivity is
	 * needed.
	 */
	private FragmentActivity getActivity() {
		return getHostActivity();
	}

	/**
	 * Runs first on every button click, before the permission check.
	 */
	private void prepareForAction() {
		startRotateAd();
	}
}
