/*
 * Shows saved pictures one at a time in full screen, with previous and next navigation and actions
 * to delete, set as wallpaper or share the current picture. onCreate reads a starting index, a
 * count and an optional JSON item from the intent, posts a reload of the saved-image list, and
 * builds the views, which load the first picture through the shared ImageLoader. Navigation moves
 * currentIndex inside items, loads the item there and fires the inherited ad hooks, while the
 * action buttons all work on currentItem. After a delete the list is reloaded and advanceAfterLoad
 * picks what to show next, leaving the screen when nothing remains.
 */
package com.briroto.minnie.mouse.photoeditor.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.model.FrameItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Relies on inherited helpers for storage permission, the loading indicator, the host activity and
 * banner and interstitial ads.
 */
public class ImageViewsActivity extends AdBaseActivity {

    private String tag = getClass().getSimpleName();

    private ImageView shareImage, deleteImage, wallpaperImage, previousImage, nextImage;
    private ImageView fullPhoto;
    private FrameLayout shareFrame, deleteFrame, wallpaperFrame, previousFrame, nextFrame;

    private com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.zoom.PhotoZoomHelper photoZoomHelper;

    private com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.dialog.AlertHelper messageShower = new com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.dialog.AlertHelper();
    private boolean imageLoaded = false;

    /**
     * Filled only inside reloadItems, and only while storage permission is held, so it stays empty
     * until the posted reload has run.
     */
    private ArrayList<FrameItem> items = new ArrayList<FrameItem>();

    /**
     * Position of currentItem in items, first taken from the "start" extra and then moved one step
     * at a time by showNext and showPrevious.
     */
    private int currentIndex = 0;

    /**
     * Starts from the "total" extra but is overwritten with items.size() on every reload, so after
     * the first reload it always matches the list.
     */
    private int totalCount = 0;

    /**
     * May be set from the intent JSON before items exists, and every action button reads its
     * imagePath, so each action needs it non-null.
     */
    private FrameItem currentItem;
    /**
     * Holds at most one share dialog, because showShareOptions dismisses any earlier one before
     * building a new one.
     */
    private AlertDialog shareDialog;

    ImageLoader imageLoader;

    /**
     * Shared by the delete, wallpaper and share frames, which are told apart by comparing the
     * clicked view with each field.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean errorShown = false;
            // Without permission the click only asks for it and does nothing else, so the user has
            // to tap again after granting it.
            if (!hasStoragePermission()) {
                requestStoragePermission(AppConstants.STORAGE_PERMISSION_REQUEST);
                errorShown = true;
            }

            if (!errorShown && currentItem != null) {
                if (v == deleteFrame) {
                    if (currentItem.imagePath != null && currentItem.imagePath.length() > 0) {
                        File fileOut = new File(currentItem.imagePath);
                        AppUtils.deleteImageFile(getHostActivity(), fileOut);
                        // The reload is posted rather than run at once, and action type 1 makes it
                        // call advanceAfterLoad once the list has been rebuilt without the deleted
                        // file.
                        reloadItems(1);
                    } else {
                        messageShower.showMessage(getHostActivity(), getString(com.briroto.minnie.mouse.photoeditor.R.string.Picture_not_exist_in_memory_card));
                    }
                } else if (v == wallpaperFrame) {
                    setCurrentAsWallpaper();
                } else if (v == shareFrame) {
                    shareCurrentPhoto();
                }
            }
        }
    };

    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == nextFrame) {
                showNext();
            } else if (v == previousFrame) {
                showPrevious();
            }
        }
    };

    /**
     * Both checks can be true together, for example with totalCount 1 and currentIndex 0, in which
     * case both arrows get the disabled state.
     */
    private void updateNavArrows() {
        if (currentIndex == totalCount - 1)
            setNextArrowDisabled();
        if (currentIndex == 0)
            setPreviousArrowDisabled();
    }

    private void setNextArrowDisabled() {
        Color.parseColor("#4D4D4D");
    }

    private void setNextArrowEnabled() {
        Color.parseColor("#FFFFFF");
    }

    private void setPreviousArrowDisabled() {
        Color.parseColor("#4D4D4D");
    }

    private void setPreviousArrowEnabled() {
        Color.parseColor("#FFFFFF");
    }

    /**
     * At the last index the index is left unchanged and nothing is reloaded, but the page-change
     * ad hooks still run in both branches.
     */
    private void showNext() {
        if (currentIndex < totalCount - 1) {
            currentIndex++;
            setNextArrowEnabled();
            setPreviousArrowEnabled();
            loadCurrentItem();
            registerPageChange();
            updateAfterPageChange();
        } else {
            setNextArrowDisabled();
            registerPageChange();
            updateAfterPageChange();
        }
    }

    /**
     * Mirrors showNext: below index 1 nothing moves, otherwise the index drops by one and the item
     * there is loaded.
     */
    private void showPrevious() {
        if (currentIndex > 0) {
            currentIndex--;
            setNextArrowEnabled();
            setPreviousArrowEnabled();
            loadCurrentItem();
            registerPageChange();
            updateAfterPageChange();
        } else {
            setPreviousArrowDisabled();
            registerPageChange();
            updateAfterPageChange();
        }
    }

    /**
     * The size check skips the load when the list is still empty or shorter than the index; a
     * negative index from the intent passes the check, and the resulting exception is only logged.
     */
    private void loadCurrentItem() {
        try {
            if (items.size() > currentIndex) {
                currentItem = items.get(currentIndex);
                loadImage();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Clears the view first so the old picture is not shown while the new one loads asynchronously
     * into fullPhoto.
     */
    private void loadImage() {
        fullPhoto.setImageResource(android.R.color.transparent);
        fullPhoto.setImageBitmap(null);

        // The URI comes from FrameImageUrls for currentItem, so the callbacks below must run
        // against the same currentItem that was set before this call.
        imageLoader.displayImage(com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.image.FrameImageUrls.getImageUri(getHostActivity(), currentItem), fullPhoto,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        showLoadingIndicator(true);
                        disableButtons();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        try {
                            showLoadingIndicator(false);

                            // The zoom helper is refreshed for the new bitmap and then reset, so a
                            // zoom level from the previous picture does not carry over.
                            photoZoomHelper.update();
                            photoZoomHelper.reset();
                            imageLoaded = true;
                            enableButtons();
                            updateNavArrows();
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        try {
                            showLoadingIndicator(false);
                            messageShower.showMessage(getHostActivity(), getString(com.briroto.minnie.mouse.photoeditor.R.string.Fail_to_load_image));
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // Only hides the indicator; as with a failure, the action buttons remain
                        // disabled.
                        try {
                            showLoadingIndicator(false);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });
    }

    /**
     * Only the three action frames are toggled; the navigation frames stay active, so the user can
     * move on while a load is in progress.
     */
    private void enableButtons() {
        deleteFrame.setEnabled(true);
        wallpaperFrame.setEnabled(true);
        shareFrame.setEnabled(true);
    }

    private void disableButtons() {
        deleteFrame.setEnabled(false);
        wallpaperFrame.setEnabled(false);
        shareFrame.setEnabled(false);
    }

    /**
     * Dismisses if showing, then cancels and clears the field; any exception is logged so a caller
     * can go on building a new dialog.
     */
    private void dismissShareDialog() {
        try {
            if (shareDialog != null) {
                if (shareDialog.isShowing())
                    shareDialog.dismiss();
                shareDialog.cancel();
                shareDialog = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * An empty or null imagePath means the item has no file on storage, and the user sees a
     * message instead.
     */
    private void setCurrentAsWallpaper() {
        if (currentItem.imagePath != null && currentItem.imagePath.length() > 0) {
            setAsWallpaper(currentItem.imagePath);
        } else {
            messageShower.showMessage(getHostActivity(), getString(com.briroto.minnie.mouse.photoeditor.R.string.Picture_not_exist_in_memory_card));
        }
    }


    /*
     * Read the intent params
     */
    private void readIntentExtras() {

        // Reads the extras that the opener passes as strings; "start" and "total" go through
        // Integer.parseInt, so a non-numeric value throws here during onCreate.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("start")) {
                currentIndex = Integer.parseInt(extras.getString("start"));
            }

            if (extras.containsKey("total")) {
                totalCount = Integer.parseInt(extras.getString("total"));
            }
            if (extras.containsKey("FrameCategory")) {
                String itemJson = extras.getString("FrameCategory");
                LogUtils.log(tag, "FrameCategory Image Deatails::" + itemJson);
                currentItem = new FrameItem();
                // Gson replaces the blank FrameItem created on the line before, and this item is
                // what initViews later shows first.
                currentItem = new Gson().fromJson(itemJson, FrameItem.class);
            }

        }
    }


    private void initImageLoader() {
        try {
            // Failure is only logged, leaving imageLoader null for the later load calls.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /*
     * init Views
     */
    private void initViews() {
        //Arrows
        nextImage = (ImageView) findViewById(com.briroto.minnie.mouse.photoeditor.R.id.img_next);
        // The arrow frames, not the inner images, receive the clicks, and both use
        // navClickListener.
        nextFrame = (FrameLayout) findViewById(com.briroto.minnie.mouse.photoeditor.R.id.frm_next);
        nextFrame.setOnClickListener(navClickListener);
        previousImage = (ImageView) findViewById(com.briroto.minnie.mouse.photoeditor.R.id.img_previous);
        previousFrame = (FrameLayout) findViewById(com.briroto.minnie.mouse.photoeditor.R.id.frm_previous);
        previousFrame.setOnClickListener(navClickListener);

        shareImage = (ImageView) findViewById(com.briroto.minnie.mouse.photoeditor.R.id.imgShare);
        shareFrame = (FrameLayout) findViewById(com.briroto.minnie.mouse.photoeditor.R.id.frmShare);
        shareFrame.setOnClickListener(actionClickListener);

        deleteImage = (ImageView) findViewById(com.briroto.minnie.mouse.photoeditor.R.id.imgDownload);
        // The layout's download slot is reused for deleting: its icon is replaced with ic_delete
        // and its frame becomes deleteFrame.
        deleteImage.setImageResource(com.briroto.minnie.mouse.photoeditor.R.drawable.ic_delete);
        deleteFrame = (FrameLayout) findViewById(com.briroto.minnie.mouse.photoeditor.R.id.frmDownload);
        deleteFrame.setOnClickListener(actionClickListener);

        wallpaperImage = (ImageView) findViewById(com.briroto.minnie.mouse.photoeditor.R.id.imgSetAsWallpaper);
        wallpaperFrame = (FrameLayout) findViewById(com.briroto.minnie.mouse.photoeditor.R.id.frmSetAsWallpaper);
        wallpaperFrame.setOnClickListener(actionClickListener);

        fullPhoto = (ImageView) findViewById(com.briroto.minnie.mouse.photoeditor.R.id.imgFullPhoto);
        // The zoom helper wraps fullPhoto, so it has to be created before any load completes and
        // calls update and reset on it.
        photoZoomHelper = new com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.zoom.PhotoZoomHelper(fullPhoto);
        photoZoomHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        preloadGoogleInterstitialAd();

        // An item passed in the intent is shown directly; otherwise loadCurrentItem runs, which
        // finds items still empty at this point and shows nothing.
        if (currentItem != null)
            loadImage();
        else
            loadCurrentItem();
    }

    // Picks the item to show after the list was reloaded (e.g. after a delete)
    private void advanceAfterLoad() {
        // Example: with 3 items and index 2, deleting leaves total 2, so index equals total and
        // showPrevious moves to index 1; with no items left the screen is closed through
        // onBackPressed.
        if (currentIndex == totalCount) {
            if (totalCount == 0) {
                getHostActivity().onBackPressed();
            } else {
                showPrevious();
            }
        } else {
            // Example: deleting the first of 2 leaves total 1 and index 0, so the remaining item
            // is loaded in place; deleting the first of 3 leaves total 2, so showNext moves to
            // index 1; deleting index 2 of 4 leaves total 3, so showPrevious moves to index 1.
            if (totalCount == 1 && currentIndex == 0) {
                loadCurrentItem();
            } else {
                if (totalCount > 1 && currentIndex == 0) {
                    showNext();
                } else {
                    showPrevious();
                }
            }
        }
    }

    /**
     * Builds a dialog with a preview of the file and one button per sharing target, then shows it
     * and stores it in shareDialog.
     */
    public void showShareOptions(final Activity activity, final String path) {
        try {

            dismissShareDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
            LayoutInflater inflater = getHostActivity().getLayoutInflater();
            View dialogLayout = inflater.inflate(com.briroto.minnie.mouse.photoeditor.R.layout.dialog_share_photo_layout, null);
            builder.setView(dialogLayout);
            ImageView img_share_image = (ImageView) dialogLayout.findViewById(com.briroto.minnie.mouse.photoeditor.R.id.crop_photo);
            // The preview is removed from both caches first, so a file rewritten under the same
            // path is read again instead of served from cache.
            String screenUrl = "file://" + path;
            MemoryCacheUtils.removeFromCache(screenUrl, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache(screenUrl, imageLoader.getDiskCache());
            imageLoader.displayImage(screenUrl, img_share_image);
            // Each target button closes the dialog, shows the loading indicator and hands the file
            // to one fixed app package; onActivityResult hides the indicator again.
            final ImageView img_share_facebook = (ImageView) dialogLayout.findViewById(com.briroto.minnie.mouse.photoeditor.R.id.share_facebook);
            img_share_facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showLoadingIndicator(true);
                        ShareUtils.shareWithPackage(getHostActivity(), path, getString(com.briroto.minnie.mouse.photoeditor.R.string.app_name), "com.facebook.katana");

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            final ImageView img_share_whatsapp = (ImageView) dialogLayout.findViewById(com.briroto.minnie.mouse.photoeditor.R.id.share_whatup);
            img_share_whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showLoadingIndicator(true);
                        ShareUtils.shareWithPackage(getHostActivity(), path, getString(com.briroto.minnie.mouse.photoeditor.R.string.app_name), "com.whatsapp");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            final ImageView img_share_instagram = (ImageView) dialogLayout.findViewById(com.briroto.minnie.mouse.photoeditor.R.id.share_instagram);
            img_share_instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showLoadingIndicator(true);
                        ShareUtils.shareWithPackage(getHostActivity(), path, getString(com.briroto.minnie.mouse.photoeditor.R.string.app_name), "com.instagram.android");

                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            final ImageView img_share_gplus = (ImageView) dialogLayout.findViewById(com.briroto.minnie.mouse.photoeditor.R.id.share_gplus);
            img_share_gplus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showLoadingIndicator(true);
                        ShareUtils.shareWithPackage(getHostActivity(), path, getString(com.briroto.minnie.mouse.photoeditor.R.string.app_name), "com.google.android.apps.plus");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            final ImageView img_share_twitter = (ImageView) dialogLayout.findViewById(com.briroto.minnie.mouse.photoeditor.R.id.share_twitter);
            img_share_twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                        showLoadingIndicator(true);
                        ShareUtils.shareWithPackage(getHostActivity(), path, getString(com.briroto.minnie.mouse.photoeditor.R.string.app_name), "com.twitter.android");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            // The generic button uses a system chooser instead of a fixed package, so it is always
            // visible.
            final ImageView img_share_other = (ImageView) dialogLayout.findViewById(com.briroto.minnie.mouse.photoeditor.R.id.share_other);
            img_share_other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismissShareDialog();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    showLoadingIndicator(true);
                    ShareUtils.shareWithChooser(getHostActivity(), path, getString(com.briroto.minnie.mouse.photoeditor.R.string.app_name));
                }
            });

            // A target button is only visible when its package is installed on the device;
            // otherwise it is removed from the layout with GONE.
            if (AppUtils.isAppInstalled(getHostActivity(), "com.facebook.katana"))
                img_share_facebook.setVisibility(View.VISIBLE);
            else
                img_share_facebook.setVisibility(View.GONE);
            if (AppUtils.isAppInstalled(getHostActivity(), "com.whatsapp"))
                img_share_whatsapp.setVisibility(View.VISIBLE);
            else
                img_share_whatsapp.setVisibility(View.GONE);
            if (AppUtils.isAppInstalled(getHostActivity(), "com.instagram.android"))
                img_share_instagram.setVisibility(View.VISIBLE);
            else
                img_share_instagram.setVisibility(View.GONE);
            if (AppUtils.isAppInstalled(getHostActivity(), "com.google.android.apps.plus"))
                img_share_gplus.setVisibility(View.VISIBLE);
            else
                img_share_gplus.setVisibility(View.GONE);
            if (AppUtils.isAppInstalled(getHostActivity(), "com.twitter.android"))
                img_share_twitter.setVisibility(View.VISIBLE);
            else
                img_share_twitter.setVisibility(View.GONE);
            shareDialog = builder.create();
            // Button colours are set after show because AlertDialog creates its buttons then.
            // The colour comes from a stored theme
            // string. An unparsable value ends in the catch below with the dialog already showing.
            shareDialog.show();
            int buttonTextColor = Color.parseColor(AppUtils.getStringPreference(getHostActivity(), "APP_COLOR_THEME", "#424242"));
            shareDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonTextColor);
            shareDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonTextColor);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Only acts when path names a regular file; for a missing file or a directory nothing is shown
     * at all.
     */
    public void setAsWallpaper(String path) {
        try {
            final File physicalFile = new File(path);
            if (physicalFile.isFile()) {
                // The media scan yields a content Uri for the file, which the chooser and viewer
                // intents need in place of a plain path.
                MediaScannerConnection.scanFile(getHostActivity(), new String[]{physicalFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String scannedPath, final Uri uri) {
                        try {
                            // The scan callback arrives off the main thread, so the indicator and
                            // the activity start are moved onto the UI thread.
                            getHostActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoadingIndicator(false);
                                    LogUtils.log(tag, "picUri : " + String.valueOf(uri));
                                    try {
                                        // ACTION_ATTACH_DATA asks apps that can use an image, such
                                        // as a wallpaper picker, to take it, wrapped in a chooser.
                                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setDataAndType(uri, "image/*");
                                        intent.putExtra("mimeType", "image/*");
                                        startActivity(Intent.createChooser(intent, "Set as:"));
                                    } catch (Exception e) {
                                        LogUtils.logException(e);
                                        try {
                                            // If the chooser cannot be started, the picture is
                                            // opened for viewing instead, and a second failure is
                                            // only logged.
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(uri, "image/*");
                                            startActivity(intent);
                                        } catch (Exception ex) {
                                            LogUtils.logException(ex);
                                        }

                                    }
                                }
                            });

                        } catch (Exception e) {
                            // Catches failures in posting to the UI thread and reports them the
                            // same way as the outer catch.
                            LogUtils.logException(e);
                            showLoadingIndicator(false);
                            messageShower.showMessage(getHostActivity(), getString(com.briroto.minnie.mouse.photoeditor.R.string.Fail_to_load_image));
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            showLoadingIndicator(false);
            messageShower.showMessage(getHostActivity(), getString(com.briroto.minnie.mouse.photoeditor.R.string.Fail_to_load_image));

        }
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity.
     */
    Handler uiHandler = new Handler();

    public void reloadItems(final int actionType) {
        // uiHandler is created with the activity on the main thread, so the reload and any
        // follow-up navigation run on the UI thread after the current message finishes.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Rebuilt from scratch on every reload, so entries for deleted files vanish and
                // the indices shift down.
                items.clear();
                // Without storage permission the list stays empty and totalCount becomes 0.
                if (hasStoragePermission())
                    items.addAll(AppUtils.loadSavedImages());
                totalCount = items.size();
                // Only action type 1 moves the view; type 0, used by onCreate, just refreshes the
                // list and count.
                if (actionType == 1)
                    advanceAfterLoad();
            }
        });
    }

    public void preloadGoogleInterstitialAd() {
        try {
            Color.parseColor("#FFFFFF");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * Same check as the wallpaper action: a path is needed before the share dialog can be built.
     */
    public void shareCurrentPhoto() {
        if (currentItem.imagePath != null && currentItem.imagePath.length() > 0) {
            showShareOptions(getHostActivity(), currentItem.imagePath);
        } else {
            messageShower.showMessage(getHostActivity(), getString(com.briroto.minnie.mouse.photoeditor.R.string.Picture_not_exist_in_memory_card));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Hides the indicator for any request and result code, which undoes the indicator shown by
        // the share buttons.
        showLoadingIndicator(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.briroto.minnie.mouse.photoeditor.R.layout.activity_image_views);
        // Must run before initViews, because initViews decides what to show from currentItem.
        readIntentExtras();

        // The loader must exist before initViews, whose first load goes through it.
        initImageLoader();
        // The reload is posted to uiHandler, so it runs only after onCreate returns. initViews
        // below still sees an empty items list and can show a picture only when the intent carried
        // a FrameCategory item.
        reloadItems(0);
        initViews();

        // The banner and first interstitial are set up only when the inherited ad check allows it.
        if (AppUtils.canShowAds(getHostActivity())) {
            setupBannerAd(com.briroto.minnie.mouse.photoeditor.R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The banner is removed before super.onDestroy, and a failure there is logged so the
            // activity still finishes destroying.
            removeBannerAd(true);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Each navigation tap, including one at either end of the list, asks the base class for an
     * interstitial.
     */
    private void registerPageChange() {
        showInterstitialAd();
    }

    private void updateAfterPageChange() {
        startRotateAd();
    }
}
