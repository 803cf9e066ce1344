/*
 * Shows stickers from five emoji asset folders in a grid of twelve cells and, when a filled cell
 * is tapped, starts StikerEdit with that sticker and closes itself. The selected category is held
 * in five boolean flags; the load methods and initViews set exactly one of them. resetAndLoad
 * clears the page state and calls changePage, which fills stickerFiles from the cached folder
 * listings, or first lists the folders on a background task and then calls changePage again.
 * displayPage binds the names from currentPage * PAGE_SIZE onward to the cells through the shared
 * image loader, and stores each cell's file name as its view tag. Paging past either end moves
 * into the neighbouring category, so the five categories form a loop.
 */
package com.briroto.minnie.mouse.photoeditor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.briroto.minnie.mouse.photoeditor.R;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.dialog.AlertHelper;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.image.FrameImageUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The ad calls, getHostActivity and showLoadingIndicator used below are not declared in this
 * class, so they come from AdBaseActivity or its supertypes.
 */
public class StickerActivity extends AdBaseActivity {


    /**
     * The twelve grid cells. For a page starting at start_index, cell 01 shows name start_index,
     * cell 12 shows name start_index + 11, and each filled cell keeps its file name as its view
     * tag until clearImages sets the tag back to null.
     */
    private ImageView stickerImage01, stickerImage02, stickerImage03,
            stickerImage04, stickerImage05, stickerImage06,
            stickerImage07, stickerImage08, stickerImage09,
            stickerImage10, stickerImage11, stickerImage12;
    /**
     * Log tag for every LogUtils call in this class, which resolves to the simple class name at
     * runtime.
     */
    private String tag = this.getClass().getSimpleName();

    private AlertHelper alertHelper = new AlertHelper();

    /**
     * Reads the file name that displayPage stored as the tapped cell's tag. Cells left empty on a
     * short last page, or cleared by clearImages during a page change, have a null tag, so a tap
     * on them only writes a log line.
     */
    View.OnClickListener stickerClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String filename = (String) v.getTag();

            if (filename != null) {
                openSticker(filename);
            } else {

                LogUtils.log(tag, "No photo");
            }
        }
    };
    /**
     * One spinner per grid cell, matched by number. A cell's loading listener shows its spinner
     * when loading starts and hides it on completion, failure or cancellation. clearImages also
     * hides all of them.
     */
    private ProgressBar progressBar01,
            progressBar02, progressBar03, progressBar04, progressBar05,
            progressBar06, progressBar07, progressBar08, progressBar09,
            progressBar10, progressBar11, progressBar12;

    /**
     * The icons are only tinted to show state. Taps land on the FrameLayout around each icon, so
     * both listeners compare the clicked view against the frames, not against the icons.
     */
    private ImageView smileyIcon, natureIcon, objectsIcon, placesIcon, symbolsIcon, nextIcon,
            previousIcon;
    private FrameLayout smileyFrame, natureFrame, objectsFrame, placesFrame, symbolsFrame, nextFrame,
            previousFrame;

    /**
     * Each tab opens its category at page 0 with action -2, which changePage leaves untouched
     * after resetAndLoad has set the page to 0. Tapping the tab that is already selected also
     * resets it to its first page.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View v) {


            showInterstitialAd();
            if (v == smileyFrame) {
                loadSmileyCategory(-2);
            } else if (v == natureFrame) {
                loadNatureCategory(-2);
            } else if (v == objectsFrame) {
                loadObjectsCategory(-2);
            } else if (v == placesFrame) {
                loadPlacesCategory(-2);
            } else if (v == symbolsFrame) {
                loadSymbolsCategory(-2);
            }
        }
    };
    /**
     * Handles both arrows. While totalStickers is still 0, because the listing has not finished or
     * the category holds no names, either arrow only reruns changePage(0).
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (totalStickers != 0) {


                LogUtils.log(tag, "page number:" + totalStickers / PAGE_SIZE);
                if (v == nextFrame) {
                    // On the last page ((totalStickers - 1) / PAGE_SIZE, page 2 for 30 names and
                    // page 1 for 24) next does not stop; it moves to the first page of the
                    // following category.
                    if (currentPage == (totalStickers - 1) / PAGE_SIZE) {
                        enableNextButton();
                        // The next arrow is reset first, so a darkened icon returns to full
                        // brightness before the category changes.
                        openNextCategory();
                        showInterstitialAd();
                        startRotateAd();
                    } else {
                        // For a middle page, moving forward steps the page by one. For example,
                        // with 30 names, page 0 goes to page 1, and the cells show names 12 to 23.
                        enablePreviousButton();
                        enableNextButton();
                        changePage(1);
                        showInterstitialAd();
                        startRotateAd();
                    }
                } else if (v == previousFrame) {
                    // On page 0, previous opens the neighbouring category at its last page instead
                    // of going below zero.
                    if (currentPage == 0) {
                        openPreviousCategory();
                        showInterstitialAd();
                        startRotateAd();
                    } else {
                        // Moving back from page 2 of 30 names gives page 1, starting at index 12.
                        // Both arrows are reset to full brightness first.
                        enableNextButton();
                        enablePreviousButton();
                        changePage(-1);
                        showInterstitialAd();
                        startRotateAd();
                    }

                }
            } else {
                // totalStickers is 0 here, so changePage(0) restarts from page 0, which again
                // starts the listing if the cached arrays are still empty.
                LogUtils.log(tag, "total page is " + totalStickers);
                changePage(0);
            }
        }
    };
    /**
     * displayPage always fills offsets 0 to 11 from start_index, so this value has to stay 12 to
     * match the twelve cells. Any other value makes pages overlap or skip names.
     */
    private int PAGE_SIZE = 12;
    /**
     * Zero-based page index. It is changed only by changePage (plus or minus one, or reset to 0),
     * by resetAndLoad (0), and by displayPage for action -3 (the last page).
     */
    private int currentPage = 0;
    /**
     * Number of names in stickerFiles after the last fill. A value of 0 means the current category
     * has not been filled yet, and changePage and the page listener both branch on that.
     */
    private int totalStickers = 0;
    /**
     * Names of the selected category in asset listing order. The list is emptied on every category
     * change and filled in one step by changePage.
     */
    private ArrayList<String> stickerFiles = new ArrayList<>();
    /**
     * changePage replaces this with a folder path ending in a slash before it adds any name to
     * stickerFiles. Since displayPage only runs when stickerFiles is non-empty, asset URIs never
     * use this initial value.
     */
    private String stickerFolder = "emoji/smiley";
    /**
     * At most one of these flags is true at a time. changePage, updateCategoryIcons and both
     * open*Category methods test them in the same fixed order: smiley or places first, then
     * objects, symbols and nature.
     */
    private boolean smileyCategory = false;
    private boolean placesCategory = false;
    private boolean objectsCategory = false;
    private boolean symbolsCategory = false;
    private boolean natureCategory = false;
    /**
     * Cached listings of the five asset folders, empty until loadAssetLists fills all five at
     * once. changePage reads an empty array as "not listed yet" and starts the background listing
     * instead of adding names.
     */
    private String[] smileyFiles = {};
    private String[] symbolsFiles = {};
    private String[] placesFiles = {};
    private String[] objectsFiles = {};
    private String[] natureFiles = {};

    /**
     * Looks up every view, attaches the listeners, hides the twelve spinners and applies the theme
     * colours, then selects places as the starting category and loads its first page. The lookups
     * must come first, because applyThemeColors and resetAndLoad dereference the spinners and
     * icons. The last step reaches displayPage, which needs imageLoader, so onCreate sets
     * imageLoader before calling this.
     */
    private void initViews() {
        smileyIcon = (ImageView) findViewById(R.id.img_smiley_emoji);
        smileyFrame = (FrameLayout) findViewById(R.id.frm_smiley_emoji);
        smileyFrame.setOnClickListener(tabClickListener);

        natureIcon = (ImageView) findViewById(R.id.img_nature_emoji);
        natureFrame = (FrameLayout) findViewById(R.id.frm_nature_emoji);
        natureFrame.setOnClickListener(tabClickListener);

        objectsIcon = (ImageView) findViewById(R.id.img_objects_emoji);
        objectsFrame = (FrameLayout) findViewById(R.id.frm_objects_emoji);
        objectsFrame.setOnClickListener(tabClickListener);

        placesIcon = (ImageView) findViewById(R.id.img_places_emoji);
        placesFrame = (FrameLayout) findViewById(R.id.frm_places_emoji);
        placesFrame.setOnClickListener(tabClickListener);

        symbolsIcon = (ImageView) findViewById(R.id.img_symbols_emoji);
        symbolsFrame = (FrameLayout) findViewById(R.id.frm_symbols_emoji);
        symbolsFrame.setOnClickListener(tabClickListener);

        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(pageClickListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(pageClickListener);
        // Every cell shares one listener; the cell's tag, not its id, decides which sticker opens.
        stickerImage01 = (ImageView) findViewById(R.id.image01);
        stickerImage01.setOnClickListener(stickerClickListener);
        stickerImage02 = (ImageView) findViewById(R.id.image02);
        stickerImage02.setOnClickListener(stickerClickListener);
        stickerImage03 = (ImageView) findViewById(R.id.image03);
        stickerImage03.setOnClickListener(stickerClickListener);
        stickerImage04 = (ImageView) findViewById(R.id.image04);
        stickerImage04.setOnClickListener(stickerClickListener);
        stickerImage05 = (ImageView) findViewById(R.id.image05);
        stickerImage05.setOnClickListener(stickerClickListener);
        stickerImage06 = (ImageView) findViewById(R.id.image06);
        stickerImage06.setOnClickListener(stickerClickListener);
        stickerImage07 = (ImageView) findViewById(R.id.image07);
        stickerImage07.setOnClickListener(stickerClickListener);
        stickerImage08 = (ImageView) findViewById(R.id.image08);
        stickerImage08.setOnClickListener(stickerClickListener);
        stickerImage09 = (ImageView) findViewById(R.id.image09);
        stickerImage09.setOnClickListener(stickerClickListener);
        stickerImage10 = (ImageView) findViewById(R.id.image10);
        stickerImage10.setOnClickListener(stickerClickListener);
        stickerImage11 = (ImageView) findViewById(R.id.image11);
        stickerImage11.setOnClickListener(stickerClickListener);
        stickerImage12 = (ImageView) findViewById(R.id.image12);
        stickerImage12.setOnClickListener(stickerClickListener);

        // The spinners start hidden; a cell's spinner appears only once its load has started in
        // displayPage.
        progressBar01 = (ProgressBar) findViewById(R.id.progressBar01);
        progressBar01.setVisibility(View.GONE);
        progressBar02 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar02.setVisibility(View.GONE);
        progressBar03 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar03.setVisibility(View.GONE);
        progressBar04 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar04.setVisibility(View.GONE);
        progressBar05 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar05.setVisibility(View.GONE);
        progressBar06 = (ProgressBar) findViewById(R.id.progressBar06);
        progressBar06.setVisibility(View.GONE);
        progressBar07 = (ProgressBar) findViewById(R.id.progressBar07);
        progressBar07.setVisibility(View.GONE);
        progressBar08 = (ProgressBar) findViewById(R.id.progressBar08);
        progressBar08.setVisibility(View.GONE);
        progressBar09 = (ProgressBar) findViewById(R.id.progressBar09);
        progressBar09.setVisibility(View.GONE);
        progressBar10 = (ProgressBar) findViewById(R.id.progressBar10);
        progressBar10.setVisibility(View.GONE);
        progressBar11 = (ProgressBar) findViewById(R.id.progressBar11);
        progressBar11.setVisibility(View.GONE);
        progressBar12 = (ProgressBar) findViewById(R.id.progressBar12);
        progressBar12.setVisibility(View.GONE);
        // Must follow the spinner and arrow lookups above, since it tints the arrows and every
        // spinner.
        applyThemeColors();
        // The grid starts on places, not on the smiley folder named in the stickerFolder default.
        // resetAndLoad(-2) then shows its page 0.
        smileyCategory = false;
        placesCategory = true;
        objectsCategory = false;
        symbolsCategory = false;
        natureCategory = false;
        resetAndLoad(-2);
    }

    /**
     * On the last page, and separately on page 0, it sets the matching arrow's filter to white.
     * With MULTIPLY, white leaves the icon's colours as drawn. The arrows keep working at both
     * ends because the page listener carries those taps into the neighbouring category. For 30
     * names the last page is (30 - 1) / 12 = 2.
     */
    private void updatePageButtons() {

        if (currentPage == (totalStickers - 1) / PAGE_SIZE) {
            enableNextButton();
        }
        if (currentPage == 0) {
            enablePreviousButton();
        }
    }

    /**
     * MULTIPLY by #4D4D4D scales each colour channel to 77/255, roughly 30 percent, which darkens
     * the arrow. Only openNextCategory's final branch calls this.
     */
    private void dimNextButton() {
        int nc = Color.parseColor("#4D4D4D");
        nextIcon.setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * A white MULTIPLY filter leaves every pixel unchanged, which undoes dimNextButton.
     */
    private void enableNextButton() {
        int nc = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Same darkening as dimNextButton, applied to the previous arrow; only openPreviousCategory's
     * final branch calls it.
     */
    private void dimPreviousButton() {
        int nc = Color.parseColor("#4D4D4D");
        previousIcon.setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
    }

    private void enablePreviousButton() {

        int nc = Color.parseColor("#FFFFFF");
        previousIcon.setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Resets every cell before a new page is drawn and again in onDestroy. The transparent
     * placeholder replaces the old sticker, the tag is nulled so a tap does nothing, and
     * cancelDisplayTask stops an unfinished load from the previous page from filling the cell
     * later. The null checks let it run before the views exist; any exception is logged and the
     * rest of the reset is skipped.
     */
    private void clearImages() {

        try {
            if (stickerImage01 != null) {

                stickerImage01.invalidate();
                stickerImage01.setImageBitmap(null);
                stickerImage01.setImageResource(R.drawable.transperent_full);
                stickerImage01.setTag(null);
                // Without this cancel, a slow load for the old page's name could finish after the
                // new page is bound and show the wrong sticker under the new tag.
                imageLoader.cancelDisplayTask(stickerImage01);
            }
            if (stickerImage02 != null) {
                stickerImage02.invalidate();
                stickerImage02.setImageBitmap(null);
                stickerImage02.setImageResource(R.drawable.transperent_full);
                stickerImage02.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage02);
            }
            if (stickerImage03 != null) {

                stickerImage03.invalidate();
                stickerImage03.setImageBitmap(null);
                stickerImage03.setImageResource(R.drawable.transperent_full);
                stickerImage03.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage03);
            }
            if (stickerImage04 != null) {

                stickerImage04.invalidate();
                stickerImage04.setImageBitmap(null);
                stickerImage04.setImageResource(R.drawable.transperent_full);
                stickerImage04.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage04);
            }
            if (stickerImage05 != null) {

                stickerImage05.invalidate();
                stickerImage05.setImageBitmap(null);
                stickerImage05.setImageResource(R.drawable.transperent_full);
                stickerImage05.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage05);
            }
            if (stickerImage06 != null) {

                stickerImage06.invalidate();
                stickerImage06.setImageBitmap(null);
                stickerImage06.setImageResource(R.drawable.transperent_full);
                stickerImage06.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage06);
            }
            if (stickerImage07 != null) {

                stickerImage07.invalidate();
                stickerImage07.setImageBitmap(null);
                stickerImage07.setImageResource(R.drawable.transperent_full);
                stickerImage07.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage07);
            }
            if (stickerImage08 != null) {

                stickerImage08.invalidate();
                stickerImage08.setImageBitmap(null);
                stickerImage08.setImageResource(R.drawable.transperent_full);
                stickerImage08.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage08);
            }
            if (stickerImage09 != null) {

                stickerImage09.invalidate();
                stickerImage09.setImageBitmap(null);
                stickerImage09.setImageResource(R.drawable.transperent_full);
                stickerImage09.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage09);
            }
            if (stickerImage10 != null) {

                stickerImage10.invalidate();
                stickerImage10.setImageBitmap(null);
                stickerImage10.setImageResource(R.drawable.transperent_full);
                stickerImage10.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage10);
            }
            if (stickerImage11 != null) {

                stickerImage11.invalidate();
                stickerImage11.setImageBitmap(null);
                stickerImage11.setImageResource(R.drawable.transperent_full);
                stickerImage11.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage11);
            }
            if (stickerImage12 != null) {

                stickerImage12.invalidate();
                stickerImage12.setImageBitmap(null);
                stickerImage12.setImageResource(R.drawable.transperent_full);
                stickerImage12.setTag(null);
                imageLoader.cancelDisplayTask(stickerImage12);
            }
            // The spinners are hidden directly here instead of relying on the listeners of the
            // loads that were just cancelled.
            if (progressBar01 != null) {
                setProgressBar01Visible(false);
            }
            if (progressBar02 != null) {
                setProgressBar02Visible(false);
            }
            if (progressBar03 != null) {
                setProgressBar03Visible(false);
            }
            if (progressBar04 != null) {
                setProgressBar04Visible(false);
            }
            if (progressBar05 != null) {
                setProgressBar05Visible(false);
            }
            if (progressBar06 != null) {
                setProgressBar06Visible(false);
            }
            if (progressBar07 != null) {
                setProgressBar07Visible(false);
            }
            if (progressBar08 != null) {
                setProgressBar08Visible(false);
            }
            if (progressBar09 != null) {
                setProgressBar09Visible(false);
            }
            if (progressBar10 != null) {
                setProgressBar10Visible(false);
            }
            if (progressBar11 != null) {
                setProgressBar11Visible(false);
            }
            if (progressBar12 != null) {
                setProgressBar12Visible(false);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Passes the value FrameImageUrls.getAssetUri returns for the current folder and the tapped
     * name as the "sticker_path" extra. finish() closes this screen, so going back from the editor
     * does not return to the grid.
     */
    private void openSticker(String name) {


        try {
            Intent intent = new Intent(getApplicationContext(),
                    StikerEdit.class);
            intent.putExtra("sticker_path", FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, name));
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * The action is passed through to changePage: -2 shows the first page and -3 makes displayPage
     * jump to the last page.
     */
    private void loadSmileyCategory(int action) {
        smileyCategory = true;
        placesCategory = false;
        objectsCategory = false;
        symbolsCategory = false;
        natureCategory = false;
        resetAndLoad(action);
    }

    private void loadNatureCategory(int action) {
        smileyCategory = false;
        placesCategory = false;
        objectsCategory = false;
        symbolsCategory = false;
        natureCategory = true;
        resetAndLoad(action);
    }

    private void loadObjectsCategory(int action) {
        smileyCategory = false;
        placesCategory = false;
        objectsCategory = true;
        symbolsCategory = false;
        natureCategory = false;
        resetAndLoad(action);
    }

    /**
     * Also the category that openNextCategory reaches from smiley and openPreviousCategory reaches
     * from objects.
     */
    private void loadPlacesCategory(int action) {
        smileyCategory = false;
        placesCategory = true;
        objectsCategory = false;
        symbolsCategory = false;
        natureCategory = false;
        resetAndLoad(action);
    }

    private void loadSymbolsCategory(int action) {
        smileyCategory = false;
        placesCategory = false;
        objectsCategory = false;
        symbolsCategory = true;
        natureCategory = false;
        resetAndLoad(action);
    }

    /**
     * Drops the previous category's names and count before changePage runs. With stickerFiles
     * empty and totalStickers at 0, changePage always takes its fill branch, so the new folder and
     * names are picked up. currentPage has to be 0 here because actions -2 and -3 do not move it;
     * for -3, displayPage later moves it to the last page.
     */
    private void resetAndLoad(int action) {
        currentPage = 0;
        totalStickers = 0;
        stickerFiles.clear();
        // Both arrows go back to full brightness, and the tab icons are recoloured for the new
        // flag before anything is drawn.
        enablePreviousButton();
        enableNextButton();
        updateCategoryIcons();
        changePage(action);
    }

    /**
     * Lists all five asset folders on a background thread. On the main thread it then calls
     * changePage again with the same action, and this time the filled arrays let changePage add
     * names and draw. The loading indicator is shown before the listing starts and hidden before
     * the second changePage call.
     */
    private void loadAssetLists(final int action) {
        new AsyncTask<Void, Void, Void>() {

            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingIndicator(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Each list call replaces one cached array. If one throws IOException, the
                    // arrays after it keep their previous contents, and the exception is only
                    // logged.
                    smileyFiles = getAssets().list("emoji/smiley");
                    symbolsFiles = getAssets().list("emoji/symbols");
                    placesFiles = getAssets().list("emoji/places");
                    objectsFiles = getAssets().list("emoji/objects");
                    natureFiles = getAssets().list("emoji/nature");

                } catch (IOException e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Runs on the main thread once listing ends, so changePage here may touch views.
                showLoadingIndicator(false);
                changePage(action);
            }
        }.execute();
    }

    /**
     * Binds up to twelve names, starting at currentPage * PAGE_SIZE, to the cells. A cell whose
     * index falls past the end keeps the placeholder and null tag left by clearImages. With 30
     * names on page 2, start_index is 24: cells 01 to 06 get names 24 to 29, and cells 07 to 12
     * stay empty. Nothing happens when stickerFiles is empty.
     */
    private void displayPage(int action) {
        if (stickerFiles.size() > 0) {
            if (action == -3) {
                // The last page index is (totalStickers - 1) / PAGE_SIZE: 30 names give page 2,
                // which starts at index 24, and 24 names give page 1.
                currentPage = (totalStickers - 1) / PAGE_SIZE;
                LogUtils.log(tag, "page number:" + currentPage);
            }
            // Declared final so the loading listeners below can capture it when they rebuild the
            // URI for a retry.
            final int start_index = currentPage * PAGE_SIZE;
            updatePageButtons();
            if (stickerFiles.size() > start_index) {
                // The tag is set before loading starts, so a tap works even while the image is
                // still loading.
                stickerImage01.setTag(stickerFiles.get(start_index));
                // Each cell gets its own listener that drives only that cell's spinner. On failure
                // the spinner is hidden, and the same URI is requested once more without a
                // listener, so a second failure is neither shown nor retried.
                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index)), stickerImage01
                        , new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                                setProgressBar01Visible(true);

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgressBar01Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                setProgressBar01Visible(false);
                                // This retry has no listener, so its spinner is not shown again
                                // while it loads.
                                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index)), stickerImage01);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgressBar01Visible(false);
                            }
                        });

            }
            // Same pattern as cell 01, shifted by one index; the size check leaves the cell empty
            // on a short page.
            if (stickerFiles.size() > start_index + 1) {
                stickerImage02.setTag(stickerFiles.get(start_index + 1));
                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 1)), stickerImage02
                        , new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgressBar02Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgressBar02Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                setProgressBar02Visible(false);
                                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 1)), stickerImage02);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgressBar02Visible(false);
                            }
                        });
            }
            if (stickerFiles.size() > start_index + 2) {
                stickerImage03.setTag(stickerFiles.get(start_index + 2));
                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 2)), stickerImage03
                        , new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgressBar03Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgressBar03Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                setProgressBar03Visible(false);
                                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 2)), stickerImage03);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgressBar03Visible(false);
                            }
                        });
            }
            if (stickerFiles.size() > start_index + 3) {
                stickerImage04.setTag(stickerFiles.get(start_index + 3));
                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 3)), stickerImage04
                        , new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgressBar04Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgressBar04Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                setProgressBar04Visible(false);
                                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 3)), stickerImage04);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgressBar04Visible(false);
                            }
                        });
            }
            if (stickerFiles.size() > start_index + 4) {
                stickerImage05.setTag(stickerFiles.get(start_index + 4));
                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 4)), stickerImage05
                        , new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgressBar05Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgressBar05Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                setProgressBar05Visible(false);
                                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 4)), stickerImage05);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgressBar05Visible(false);
                            }
                        });
            }
            if (stickerFiles.size() > start_index + 5) {
                stickerImage06.setTag(stickerFiles.get(start_index + 5));
                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 5)), stickerImage06
                        , new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgressBar06Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgressBar06Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                setProgressBar06Visible(false);
                                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 5)), stickerImage06);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgressBar06Visible(false);
                            }
                        });
            }
            if (stickerFiles.size() > start_index + 6) {
                stickerImage07.setTag(stickerFiles.get(start_index + 6));
                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 6)), stickerImage07
                        , new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgressBar07Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgressBar07Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                setProgressBar07Visible(false);
                                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 6)), stickerImage07);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgressBar07Visible(false);
                            }
                        });
            }
            if (stickerFiles.size() > start_index + 7) {
                stickerImage08.setTag(stickerFiles.get(start_index + 7));
                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 7)), stickerImage08
                        , new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgressBar08Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgressBar08Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                setProgressBar08Visible(false);
                                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 7)), stickerImage08);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgressBar08Visible(false);
                            }
                        });
            }
            if (stickerFiles.size() > start_index + 8) {
                stickerImage09.setTag(stickerFiles.get(start_index + 8));
                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 8)), stickerImage09
                        , new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgressBar09Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgressBar09Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                setProgressBar09Visible(false);
                                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 8)), stickerImage09);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgressBar09Visible(false);
                            }
                        });

            }
            if (stickerFiles.size() > start_index + 9) {
                stickerImage10.setTag(stickerFiles.get(start_index + 9));
                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 9)), stickerImage10
                        , new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgressBar10Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgressBar10Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                setProgressBar10Visible(false);
                                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 9)), stickerImage10);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgressBar10Visible(false);
                            }
                        });
            }
            if (stickerFiles.size() > start_index + 10) {
                stickerImage11.setTag(stickerFiles.get(start_index + 10));
                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 10)), stickerImage11
                        , new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgressBar11Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgressBar11Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                setProgressBar11Visible(false);
                                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 10)), stickerImage11);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgressBar11Visible(false);
                            }
                        });
            }
            // The last cell takes offset 11, which is PAGE_SIZE - 1, so a full page covers exactly
            // start_index to start_index + 11.
            if (stickerFiles.size() > start_index + 11) {
                stickerImage12.setTag(stickerFiles.get(start_index + 11));
                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 11)), stickerImage12
                        , new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgressBar12Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgressBar12Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                setProgressBar12Visible(false);
                                imageLoader.displayImage(FrameImageUrls.getAssetUri(getHostActivity(), stickerFolder, stickerFiles.get(start_index + 11)), stickerImage12);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgressBar12Visible(false);
                            }
                        });
            }
        }

    }


    /**
     * Set once in onCreate through initImageLoader, then used by clearImages to cancel loads and
     * by displayPage to load.
     */
    ImageLoader imageLoader;

    /**
     * Takes the library's shared instance. If that throws, the exception is logged, the field
     * stays null, and later loads fail inside the try blocks of their callers.
     */
    private void initImageLoader() {
        try {


            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Entry point for every page change. Action 1 and -1 step the page, 0 returns to page 0, and
     * any other value (-2 for a new category's first page, -3 for its last) leaves currentPage for
     * displayPage. If stickerFiles already holds this whole page, or the whole category, it draws
     * at once. Otherwise it fills stickerFiles from the selected category's cached listing or,
     * when that listing is still empty, starts loadAssetLists and is called again once it
     * finishes.
     */
    public void changePage(final int action) {

        try {
            // Clearing first means cells the new page does not fill stay empty, instead of showing
            // the previous page's stickers.
            clearImages();
            if (action == 1) {
                currentPage++;
            } else if (action == -1) {
                currentPage--;
            } else if (action == 0) {
                currentPage = 0;
            }
            // Index one past the end of this page. On page 1 this is 24, so 30 loaded names draw
            // at once.
            int next = currentPage * PAGE_SIZE + PAGE_SIZE;
            if (stickerFiles.size() >= next) {
                displayPage(action);
            } else if (totalStickers != 0 && totalStickers == stickerFiles.size()) {
                displayPage(action);

            } else {

                // This branch is only reached with stickerFiles still unfilled, which after
                // resetAndLoad means empty. It picks the selected folder, then copies that
                // category's cached names.
                if (smileyCategory) {
                    stickerFolder = "emoji/smiley/";
                    // An empty cached array means the folders have not been listed yet. The
                    // listing runs in the background, nothing is added now, totalStickers stays 0
                    // below, and drawing waits for the second changePage call.
                    if (smileyFiles != null && smileyFiles.length == 0) {

                        loadAssetLists(action);
                    } else {
                        Collections.addAll(stickerFiles, smileyFiles);
                    }
                } else if (placesCategory) {
                    stickerFolder = "emoji/places/";
                    if (placesFiles != null && placesFiles.length == 0) {
                        loadAssetLists(action);
                    } else {
                        Collections.addAll(stickerFiles, placesFiles);
                    }
                } else if (objectsCategory) {
                    stickerFolder = "emoji/objects/";
                    if (objectsFiles != null && objectsFiles.length == 0) {
                        loadAssetLists(action);
                    } else {
                        Collections.addAll(stickerFiles, objectsFiles);
                    }
                } else if (symbolsCategory) {
                    stickerFolder = "emoji/symbols/";
                    if (symbolsFiles != null && symbolsFiles.length == 0) {
                        loadAssetLists(action);
                    } else {
                        Collections.addAll(stickerFiles, symbolsFiles);
                    }
                } else if (natureCategory) {
                    stickerFolder = "emoji/nature/";
                    if (natureFiles != null && natureFiles.length == 0) {
                        loadAssetLists(action);
                    } else {
                        Collections.addAll(stickerFiles, natureFiles);
                    }
                }
                // After a direct copy this equals the listing length, and the check below draws
                // the page. After starting loadAssetLists it is 0, and nothing is drawn.
                totalStickers = stickerFiles.size();
                if (totalStickers != 0 && totalStickers == stickerFiles.size()) {
                    displayPage(action);
                }

            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Spinner toggles for the cell listeners and clearImages. GONE, not INVISIBLE, so a hidden
     * spinner takes no layout space.
     */
    public void setProgressBar01Visible(boolean show) {
        if (show) {
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            progressBar01.setVisibility(View.GONE);
        }
    }

    public void setProgressBar02Visible(boolean show) {
        if (show) {
            progressBar02.setVisibility(View.VISIBLE);
        } else {
            progressBar02.setVisibility(View.GONE);
        }
    }

    public void setProgressBar03Visible(boolean show) {
        if (show) {
            progressBar03.setVisibility(View.VISIBLE);
        } else {
            progressBar03.setVisibility(View.GONE);
        }
    }

    public void setProgressBar04Visible(boolean show) {
        if (show) {
            progressBar04.setVisibility(View.VISIBLE);
        } else {
            progressBar04.setVisibility(View.GONE);
        }
    }

    /**
     * Sets both arrows to full brightness, then tints all twelve spinners with the APP_COLOR_THEME
     * preference, or #424242 when it is unset. If the stored value is not a colour
     * Color.parseColor accepts, the exception is logged, the spinners keep their default colour,
     * and the arrows stay as already set.
     */
    public void applyThemeColors() {
        try {
            int nc = Color.parseColor("#FFFFFF");
            nextIcon.setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
            previousIcon.setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
            String ac = AppUtils.getPreference(getHostActivity(), "APP_COLOR_THEME", "#424242");
            nc = Color.parseColor(ac);

            progressBar01.getIndeterminateDrawable().setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
            progressBar02.getIndeterminateDrawable().setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
            progressBar03.getIndeterminateDrawable().setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
            progressBar04.getIndeterminateDrawable().setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
            progressBar05.getIndeterminateDrawable().setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
            progressBar06.getIndeterminateDrawable().setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
            progressBar07.getIndeterminateDrawable().setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
            progressBar08.getIndeterminateDrawable().setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
            progressBar09.getIndeterminateDrawable().setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
            progressBar10.getIndeterminateDrawable().setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
            progressBar11.getIndeterminateDrawable().setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
            progressBar12.getIndeterminateDrawable().setColorFilter(nc, PorterDuff.Mode.MULTIPLY);


        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public void setProgressBar05Visible(boolean show) {
        if (show) {
            progressBar05.setVisibility(View.VISIBLE);
        } else {
            progressBar05.setVisibility(View.GONE);
        }
    }

    /**
     * Resets every tab icon to white first, so the previous selection loses its tint, then tints
     * only the selected category's icon with the theme colour. There is no try block here, so an
     * exception from Color.parseColor goes up to resetAndLoad.
     */
    public void updateCategoryIcons() {
        int nc = Color.parseColor("#FFFFFF");
        smileyIcon.setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
        symbolsIcon.setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
        objectsIcon.setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
        placesIcon.setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
        natureIcon.setColorFilter(nc, PorterDuff.Mode.MULTIPLY);

        String ac = AppUtils.getPreference(getHostActivity(), "APP_COLOR_THEME", "#424242");
        nc = Color.parseColor(ac);
        if (smileyCategory) {
            smileyIcon.setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
        } else if (placesCategory) {
            placesIcon.setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
        } else if (objectsCategory) {
            objectsIcon.setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
        } else if (symbolsCategory) {
            symbolsIcon.setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
        } else if (natureCategory) {
            natureIcon.setColorFilter(nc, PorterDuff.Mode.MULTIPLY);
        }
    }

    public void setProgressBar06Visible(boolean show) {
        if (show) {
            progressBar06.setVisibility(View.VISIBLE);
        } else {
            progressBar06.setVisibility(View.GONE);
        }
    }

    // Past the last page: switch to the first page of the next category.
    public void openNextCategory() {

        // The forward cycle runs places, objects, symbols, nature, smiley, then back to places,
        // and each step opens page 0 with action -2. The final branch runs only when no category
        // flag is set, and darkens the next arrow.
        if (placesCategory) {
            LogUtils.log(tag, "places_emojis_loaded:");
            loadObjectsCategory(-2);
        } else if (objectsCategory) {
            LogUtils.log(tag, "objects_emojis_loaded:");
            loadSymbolsCategory(-2);
        } else if (symbolsCategory) {
            LogUtils.log(tag, "symbols_emojis_loaded:");
            loadNatureCategory(-2);
        } else if (natureCategory) {
            LogUtils.log(tag, "nature_emojis_loaded:");
            loadSmileyCategory(-2);
        } else if (smileyCategory) {
            LogUtils.log(tag, "smiley_emojis_loaded:");
            loadPlacesCategory(-2);
        } else {
            dimNextButton();
        }

    }

    public void setProgressBar07Visible(boolean show) {
        if (show) {
            progressBar07.setVisibility(View.VISIBLE);
        } else {
            progressBar07.setVisibility(View.GONE);
        }
    }

    public void setProgressBar08Visible(boolean show) {
        if (show) {
            progressBar08.setVisibility(View.VISIBLE);
        } else {
            progressBar08.setVisibility(View.GONE);
        }
    }

    public void setProgressBar09Visible(boolean show) {
        if (show) {
            progressBar09.setVisibility(View.VISIBLE);
        } else {
            progressBar09.setVisibility(View.GONE);
        }
    }

    public void setProgressBar10Visible(boolean show) {
        if (show) {
            progressBar10.setVisibility(View.VISIBLE);
        } else {
            progressBar10.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the loading indicator whenever any started activity returns, whatever its request or
     * result code.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        showLoadingIndicator(false);
    }

    /**
     * The layout must be set before the lookups in initViews. initImageLoader must run before
     * initViews, because initViews ends by drawing the first page, which needs imageLoader.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_sticker);

        initImageLoader();
        initViews();
        // The banner and the interstitial are set up only when AppUtils.canShowAds allows it for
        // this activity.
        if (AppUtils.canShowAds(getHostActivity())) {
            setupBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    /**
     * Removes the banner, cancels pending loads and resets the cells, drops their drawables, and
     * calls super last, so the views are still usable during the cleanup.
     */
    @Override
    public void onDestroy() {

        removeBannerAd(true);
        clearImages();
        releaseImages();
        super.onDestroy();
    }

    public void setProgressBar11Visible(boolean show) {
        if (show) {
            progressBar11.setVisibility(View.VISIBLE);
        } else {
            progressBar11.setVisibility(View.GONE);
        }
    }

    public void setProgressBar12Visible(boolean show) {
        if (show) {
            progressBar12.setVisibility(View.VISIBLE);
        } else {
            progressBar12.setVisibility(View.GONE);
        }
    }

    // Before the first page: switch to the last page of the previous category.
    public void openPreviousCategory() {
        // Steps through the same loop backwards: places to smiley, objects to places, symbols to
        // objects, nature to symbols, smiley to nature. Action -3 makes displayPage land on the
        // last page, so going back from objects into a places listing of 30 names shows page 2.
        // The final branch runs only when no flag is set, and darkens the previous arrow.
        if (placesCategory) {
            LogUtils.log(tag, "places_emojis_loaded:");
            loadSmileyCategory(-3);
        } else if (objectsCategory) {
            LogUtils.log(tag, "objects_emojis_loaded:");
            loadPlacesCategory(-3);
        } else if (symbolsCategory) {
            LogUtils.log(tag, "symbols_emojis_loaded:");
            loadObjectsCategory(-3);
        } else if (natureCategory) {
            LogUtils.log(tag, "nature_emojis_loaded:");
            loadSymbolsCategory(-3);
        } else if (smileyCategory) {
            LogUtils.log(tag, "smiley_emojis_loaded:");
            loadNatureCategory(-3);
        } else {
            dimPreviousButton();
        }
    }

    /**
     * Drops the drawables from all twelve cells, including the placeholder set by clearImages, in
     * three separate passes. Each pass has its own try block, so an exception in one pass still
     * lets the next pass run.
     */
    public void releaseImages() {

        try {
            stickerImage01.setImageBitmap(null);
            stickerImage02.setImageBitmap(null);
            stickerImage03.setImageBitmap(null);
            stickerImage04.setImageBitmap(null);
            stickerImage05.setImageBitmap(null);
            stickerImage06.setImageBitmap(null);
            stickerImage07.setImageBitmap(null);
            stickerImage08.setImageBitmap(null);
            stickerImage09.setImageBitmap(null);
            stickerImage10.setImageBitmap(null);
            stickerImage11.setImageBitmap(null);
            stickerImage12.setImageBitmap(null);
        }catch (Exception ex){LogUtils.logException(ex);}
        try {
            stickerImage01.setImageResource(0);
            stickerImage02.setImageResource(0);
            stickerImage03.setImageResource(0);
            stickerImage04.setImageResource(0);
            stickerImage05.setImageResource(0);
            stickerImage06.setImageResource(0);
            stickerImage07.setImageResource(0);
            stickerImage08.setImageResource(0);
            stickerImage09.setImageResource(0);
            stickerImage10.setImageResource(0);
            stickerImage11.setImageResource(0);
            stickerImage12.setImageResource(0);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        try {
            stickerImage01.setImageDrawable(null);
            stickerImage02.setImageDrawable(null);
            stickerImage03.setImageDrawable(null);
            stickerImage04.setImageDrawable(null);
            stickerImage05.setImageDrawable(null);
            stickerImage06.setImageDrawable(null);
            stickerImage07.setImageDrawable(null);
            stickerImage08.setImageDrawable(null);
            stickerImage09.setImageDrawable(null);
            stickerImage10.setImageDrawable(null);
            stickerImage11.setImageDrawable(null);
            stickerImage12.setImageDrawable(null);
        }catch (Exception ex){LogUtils.logException(ex);}
    }
}
