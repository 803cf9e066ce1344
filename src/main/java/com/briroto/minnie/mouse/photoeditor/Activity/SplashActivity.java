/*
 * Runs the app's home screen. It sizes and places the menu images as percentages of the display,
 * preloads native and interstitial ads, and fetches a list of promoted apps over Volley into a
 * horizontal RecyclerView. It routes each tap to a photo source, the saved-works screen or the
 * idea dialog. The camera, gallery, saved-works and idea actions each check hasStoragePermission
 * first, and otherwise request permission with their own request code, so
 * onRequestPermissionsResult can re-enter the same action. A camera shot (request 191) or gallery
 * pick (request 292) ends up in the shared cameraFile field, and handleCapturedImage passes its
 * path to openEditor, which starts Edit_photo with request 9824 and finishes this screen when that
 * returns RESULT_OK.
 */
package com.briroto.minnie.mouse.photoeditor.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.briroto.minnie.mouse.photoeditor.R;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AdTimer;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AdViewUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.FilePathResolver;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.NetworkChecker;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.briroto.minnie.mouse.photoeditor.Idea.IdeaItem;
import com.briroto.minnie.mouse.photoeditor.Idea.ideaGrid;
import com.briroto.minnie.mouse.photoeditor.adapter.IdeaAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AdBaseActivity implements View.OnClickListener {
    /**
     * Receives clicks and also serves as the anchor view for the overflow PopupMenu.
     */
    ImageView menuButton;
    /**
     * Each of these shares an onClick case with letsStartImage, savePhotoImage or ideasImage, so
     * either image of a pair triggers the same action.
     */
    ImageView startImage, whatsDpImage, savedPhotoImage;
    /**
     * Replaced on every loadGoogleInterstitial call; only the most recent instance is referenced
     * here.
     */
    private com.google.android.gms.ads.InterstitialAd googleInterstitial;
    /**
     * Written by both onClick and showInterstitialSafely, each destroying the previous instance
     * first, so at any time it holds the last one created and onDestroy releases that one.
     */
    public InterstitialAd facebookInterstitial;
    private NativeAdsManager nativeAdsManager;
    private NativeAdScrollView nativeAdView;
    /**
     * Holds the image that will be handed to the editor: the output file created in captureImage,
     * or a File built from a resolved camera or gallery Uri in onActivityResult.
     */
    File cameraFile;
    ImageView letsStartImage, ideasImage, savePhotoImage, moreAppImage, rateUsImage, menuLogoImage;
    /**
     * Filled from the default display in layoutViews and used there as the base for every size and
     * offset.
     */
    int screenWidth, screenHeight;
    /**
     * Rebuilt by loadIdeaList and read by position in the adapter's click listener, so its indices
     * must stay aligned with what the adapter shows.
     */
    private ArrayList<IdeaItem> ideaItems;
    /**
     * Assigned at the start of onCreate, before loadNativeAd and loadIdeaList use it as their
     * context; both would get null if that order changed.
     */
    private Activity activity;

    ImageLoader imageLoader;
    /**
     * True from the moment the editor is launched until it returns without RESULT_OK.
     */
    boolean editorOpened = false;
    RecyclerView recyclerView;
    /**
     * Hidden at start when there is no connection; shown in onCreate when a connection exists and
     * again by populateIdeas.
     */
    private TextView advertisingText;
    // Runs the network hook once a connection is available again
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted 2000 ms after request 111 returns. Checking the connection again here means
            // the hook does nothing if the network is still down when the delay ends.
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                onNetworkAvailable();
            }
        }
    };

    /**
     * Stores 1 or 0 under notification_open depending on whether the launch intent carries
     * notify_open. When the intent has no extras at all nothing is written, so the value left by
     * an earlier launch stays in place.
     */
    private void handleNotificationExtra() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("notify_open")) {
                AppUtils.saveInt(getHostActivity(), "notification_open", 1);
            } else {
                AppUtils.saveInt(getHostActivity(), "notification_open", 0);
            }

        }
    }

    /**
     * Must run after setContentView because every lookup reads the inflated layout; an id absent
     * from it returns null and the next setOnClickListener throws. moreAppImage, rateUsImage and
     * menuLogoImage get no listener here and are only positioned by layoutViews.
     */
    private void bindViews() {
        menuButton = (ImageView) findViewById(R.id.imgMenu);
        menuButton.setOnClickListener(this);

        letsStartImage = (ImageView) findViewById(R.id.img_lets_start);
        letsStartImage.setOnClickListener(this);
        startImage = (ImageView) findViewById(R.id.imgStart);
        startImage.setOnClickListener(this);


        whatsDpImage = (ImageView) findViewById(R.id.imgWhatsDp);
        whatsDpImage.setOnClickListener(this);

        savedPhotoImage = (ImageView) findViewById(R.id.imgSavedPhoto);
        savedPhotoImage.setOnClickListener(this);
        ideasImage = (ImageView) findViewById(R.id.img_ideas);
        ideasImage.setOnClickListener(this);
        savePhotoImage = (ImageView) findViewById(R.id.img_save_photo);
        savePhotoImage.setOnClickListener(this);
        moreAppImage = (ImageView) findViewById(R.id.img_more_app);
        rateUsImage = (ImageView) findViewById(R.id.img_rate_us);
        menuLogoImage = (ImageView) findViewById(R.id.menu_logo);


    }

    private void layoutViews() {
        /*
         * Layout stuff
         * */
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Every size and offset here is a percentage computed with integer division, so fractions
        // are dropped. On a 1080 x 1920 display the logo box is 216 x 384 pixels and is placed at
        // x = 324, y = 324.
        RelativeLayout.LayoutParams logoLayout = new RelativeLayout.LayoutParams(screenWidth * 20 / 100, screenHeight * 20 / 100);
        menuLogoImage.setLayoutParams(logoLayout);
        menuLogoImage.setX(screenWidth * 30 / 100);
        menuLogoImage.setY(screenWidth * 30 / 100);


        /*
         * HomeScreen layout stuff
         * */
        RelativeLayout.LayoutParams startBtn = new RelativeLayout.LayoutParams(screenWidth * 20 / 100, screenHeight * 20 / 100);
        // lpBtn2 is a single LayoutParams object given to both letsStartImage and ideasImage; on
        // 1080 x 1920 it is 108 x 134 pixels (1920 * 7 / 100 = 134.4, truncated).
        RelativeLayout.LayoutParams lpBtn2 = new RelativeLayout.LayoutParams(screenWidth * 10 / 100, screenHeight * 7 / 100);

        RelativeLayout.LayoutParams lpBtn3 = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 6 / 100);
        RelativeLayout.LayoutParams lpBtn4 = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 8 / 100);
        RelativeLayout.LayoutParams lpBtn5 = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 7 / 100);


        letsStartImage.setLayoutParams(lpBtn2);
        ideasImage.setLayoutParams(lpBtn2);
        savePhotoImage.setLayoutParams(lpBtn3);
        moreAppImage.setLayoutParams(lpBtn5);
        rateUsImage.setLayoutParams(lpBtn4);

        // With a 1080-pixel width, rateUsImage lands at x = 302 and y = 1155, since 1080 * 28 /
        // 100 = 302.4 and 1080 * 107 / 100 = 1155.6, both truncated.
        rateUsImage.setX(screenWidth * 28 / 100);
        rateUsImage.setY(screenWidth * 107 / 100);
        savePhotoImage.setX(screenWidth * 18 / 100);
        savePhotoImage.setY(screenWidth * 78 / 100);
        ideasImage.setX(screenWidth * 71 / 100);
        ideasImage.setY(screenWidth * 77 / 100);
        letsStartImage.setX(screenWidth * 45 / 100);
        letsStartImage.setY(screenWidth * 57 / 100);
        moreAppImage.setX(screenWidth * 60 / 100);
        moreAppImage.setY(screenWidth * 108 / 100);

    }

    /**
     * Sends the app name as the subject and a store-page address built from the package name as
     * the text, through a chooser titled "Share via" so the user picks the target app.
     */
    private void shareApp() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = getString(R.string.app_name);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
        String shareSub = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareSub);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));

    }

    /**
     * Opens the store through the market: scheme; when no installed app handles that scheme,
     * startActivity throws ActivityNotFoundException and a long toast is shown instead.
     */
    private void launchMarket() {
        System.out.println("launchMarket........................." + getPackageName());
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An exception from ImageLoader.getInstance is logged and leaves the imageLoader field null.
     */
    private void initImageLoader() {

        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The content is inflated and shown only when getWindow returns a window. Each of the four
     * options dismisses the dialog, then either asks for storage permission with REQUEST_IDEAS or
     * opens ideaGrid with a url_path extra of love, English, hug or Hindi. After a permission
     * grant onRequestPermissionsResult reopens this dialog, not the grid that was chosen.
     */
    private void showIdeaDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            // A transparent background at full width and height lets the layout's own drawing
            // cover the whole screen.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_idea, null);
            ImageView ivCloseDialog = view.findViewById(R.id.iv_close_dialog);
            LinearLayout ll_love = view.findViewById(R.id.ll_love);
            LinearLayout ll_english = view.findViewById(R.id.ll_english);
            LinearLayout ll_hug = view.findViewById(R.id.ll_hug);
            LinearLayout ll_hindi = view.findViewById(R.id.ll_hindi);

            dialog.setContentView(view);
            dialog.show();

            ivCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ll_love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the love and English options start a Google interstitial; it shows as
                    // soon as it loads, which can be over ideaGrid once that has opened.
                    loadGoogleInterstitial();
                    dialog.dismiss();
                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent i = new Intent(getHostActivity(), ideaGrid.class);
                            i.putExtra("url_path", "love");
                            startActivityForResult(i, AppConstants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            });
            ll_english.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadGoogleInterstitial();
                    dialog.dismiss();

                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent i = new Intent(getHostActivity(), ideaGrid.class);
                            i.putExtra("url_path", "English");
                            startActivityForResult(i, AppConstants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            });

            ll_hug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent i = new Intent(getHostActivity(), ideaGrid.class);
                            i.putExtra("url_path", "hug");
                            startActivityForResult(i, AppConstants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            });

            ll_hindi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (!hasStoragePermission()) {
                        requestStoragePermission(AppConstants.REQUEST_IDEAS);
                    } else {
                        try {
                            Intent i = new Intent(getHostActivity(), ideaGrid.class);
                            i.putExtra("url_path", "Hindi");
                            startActivityForResult(i, AppConstants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            });
        }
    }

    private void loadIdeaList() {
        // The list is replaced before the request is sent, so a later call discards earlier items
        // even if its own request fails.
        ideaItems = new ArrayList<>();
        // Method 1 is Volley's POST; the anonymous subclass overrides nothing, so no parameters or
        // headers are added to the request.
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(1, "https://moreapps.example/moreapps/apps.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("response -->  " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Each entry's name, logo, package and image become one IdeaItem, and
                    // optString returns an empty string for a missing field. If FontView is
                    // absent, optJSONArray returns null, jsonArray.length() throws, and the catch
                    // only prints the message, so no list is shown.
                    JSONArray jsonArray = jsonObject.optJSONArray("FontView");
                    System.out.println("jsonArray -->  " + jsonArray);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        ideaItems.add(new IdeaItem(obj.optString("name"),
                                obj.optString("logo"),
                                obj.optString("package"),
                                obj.optString("image")));
                    }

                    // Volley delivers responses on the main thread, so populateIdeas may touch
                    // views directly from here.
                    populateIdeas();
                } catch (Exception exception) {
                    System.out.println("response --> " + exception.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only printed; advertisingText keeps the visibility that
                // onCreate gave it.
                System.out.println("response --> " + error.getMessage());
            }
        }) {

        };
        // The first attempt waits up to 60000 ms and one retry is allowed, with a backoff
        // multiplier of 1.0, before the error listener runs.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 1, 1.0f));
        // A new RequestQueue is created on each call rather than reusing one.
        Volley.newRequestQueue(activity).add(request);
    }

    /**
     * Builds a fresh adapter over ideaItems each time. A tap opens the store web page for the
     * tapped item's package through an ACTION_VIEW intent.
     */
    private void populateIdeas() {
        advertisingText.setVisibility(View.VISIBLE);
        IdeaAdapter dataAdapter = new IdeaAdapter(activity, ideaItems);
        recyclerView.setAdapter(dataAdapter);
        dataAdapter.setOnItemClickListener(new IdeaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String packageName = ideaItems.get(position).getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                startActivity(intent);
            }
        });
    }

    /**
     * The popup is anchored to menuButton. Every item click returns true, marking it handled,
     * including ids that match none of the three cases.
     */
    private void showOverflowMenu(View view) {

        PopupMenu popupMenu = new PopupMenu(this, menuButton);
        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.m_share:
                        shareApp();
                        break;
                    case R.id.m_rate:
                        launchMarket();
                        break;
                    case R.id.m_more:
                        try {
                            // The loading indicator goes on before leaving for the more-apps
                            // screen; onActivityResult and onBackPressed are where it is switched
                            // off.
                            showLoadingIndicator(true);
                            ShareUtils.showMoreApps(getHostActivity());
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * A null or empty path shows the missing-picture message and launches nothing. Request 9824 is
     * matched in onActivityResult: RESULT_OK finishes this screen, and any other result calls
     * onEditorCanceled.
     */
    private void openEditor(String imagePath) {
        if (imagePath == null || imagePath.length() == 0) {
            permissionHelper.showMessage(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }
        LogUtils.log(logTag, "cropp_path::" + imagePath);
        editorOpened = true;
        Intent intent = new Intent(getHostActivity(), Edit_photo.class);
        intent.putExtra("image_uri", imagePath);
        startActivityForResult(intent, 9824);

    }

    /**
     * Shared way into the idea dialog from both interstitial callbacks in onClick and from the
     * permission result; an exception while building the dialog is logged, not thrown.
     */
    public void showIdeaDialogSafely() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_IDEAS);
        } else {
            try {
                showIdeaDialog();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Creates a new interstitial on each call and shows it from onAdLoaded, so the ad appears over
     * whatever screen is in front at that moment.
     */
    public void loadGoogleInterstitial() {
        /*
         * Interstitial Ads
         * */
        googleInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        googleInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest request = new AdRequest.Builder()
                .build();
        googleInterstitial.loadAd(request);

        googleInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                googleInterstitial.show();

            }
        });
    }

    /**
     * Turns the loading indicator on before launching; onActivityResult turns it off for any
     * result. Exceptions from file creation or the launch are logged.
     */
    public void captureImage() {
        try {
            showLoadingIndicator(true);
            Intent photocameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the camera screen out of the recents list,
            // and EXTRA_FINISH_ON_COMPLETION asks the camera to close after one shot.
            photocameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            photocameraIntent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION,
                    true);
            // The target file is stored before launch because a camera writing to EXTRA_OUTPUT may
            // return no data Uri; onActivityResult then relies on this file.
            cameraFile = AppUtils.createImageFile();
            // From API 24 a file: Uri placed in an intent throws, so the file is shared through
            // FileProvider with the authority package name plus ".provider", which has to match a
            // provider declared for the app.
            if (Build.VERSION.SDK_INT >= 24) {
                LogUtils.log(logTag, "SDK >= N 24");
                photocameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", cameraFile));
            } else {
                LogUtils.log(logTag, "SDK: " + Build.VERSION.SDK_INT);
                photocameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            }
            startActivityForResult(photocameraIntent, 191);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void pickImageFromGallery() {
        try {
            showLoadingIndicator(true);
            Intent pickphotoIntent = new Intent();
            pickphotoIntent.setType("image/*");
            pickphotoIntent.setAction("android.intent.action.GET_CONTENT");
            pickphotoIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(pickphotoIntent, 292);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Last step for both camera and gallery: a null or nonexistent cameraFile shows the
     * missing-picture message, otherwise its absolute path goes to openEditor.
     */
    public void handleCapturedImage() {
        if (cameraFile == null || !cameraFile.exists()) {
            permissionHelper.showMessage(getHostActivity(), getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }
        String path = cameraFile.getAbsolutePath();
        LogUtils.log(logTag, "file_path::" + path);
        openEditor(path);
    }

    /**
     * Asks for up to five native ads. When they load, everything in the native_ad container is
     * replaced by one scroll view over them; errors are ignored and the container stays as it was.
     */
    public void loadNativeAd() {
        // Instantiate a NativeAd object.
        nativeAdsManager = new NativeAdsManager(activity, "", 5);

        // Set a listener to get notified on changes or when the user interact with the ad.
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                nativeAdView = new NativeAdScrollView(activity, nativeAdsManager, NativeAdView.Type.HEIGHT_120);

                // Add the ad view to your activitys layout
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.native_ad);
                adContainer.removeAllViews();
                adContainer.addView(nativeAdView);


            }

            @Override
            public void onAdError(AdError adError) {
            }
        });

        // Initiate a request to load an ad.
        nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Both options dismiss the dialog first. Only the camera option checks for camera hardware,
     * showing a message when there is none; both then go through the permission-gated openGallery
     * or openCamera.
     */
    public void showPickPhotoDialog() {

        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);

            TextView tvTitleText = (TextView) view.findViewById(R.id.tvTitleText);
            tvTitleText.setTypeface(AppUtils.getTitleTypeface(getHostActivity()));

            ImageView ivCloseDialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            LinearLayout ll_select_from_camera = (LinearLayout) view.findViewById(R.id.ll_select_from_camera);
            LinearLayout ll_select_from_gallery = (LinearLayout) view.findViewById(R.id.ll_select_from_gallery);
            TextView tg = (TextView) view.findViewById(R.id.tvcamera);
            tg.setTypeface(AppUtils.getTextTypeface(getHostActivity()));

            TextView tvgallery = (TextView) view.findViewById(R.id.tvgallery);
            tvgallery.setTypeface(AppUtils.getTextTypeface(getHostActivity()));

            dialog.setContentView(view);
            dialog.show();

            ivCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            ll_select_from_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    openGallery();
                }
            });

            ll_select_from_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!AppUtils.hasCamera(getHostActivity())) {
                        permissionHelper.showMessage(getHostActivity(), getString(R.string.camera_not_found));
                        return;
                    }

                    openCamera();
                }
            });
        }
    }

    /**
     * Both dates are converted from dd-MM-yyyy to yyyy-MM-dd before the day difference is taken.
     * The test is strictly greater than 7, so a gap of exactly 7 days keeps the caches and 8 days
     * clears them. With the default "01-01-2016" a first run always counts as stale and clears
     * them.
     */
    public void checkDataUpdate() {
        /*
         * if last update is more than 7 days old then update
         * */
        String lastUpdate = AppUtils.getString(getApplicationContext(), "last_user_update", "01-01-2016");
        String currentUpdate = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int dayDifferent = AppUtils.getDayDifference(AppUtils.convertDateFormat(lastUpdate, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(currentUpdate, "dd-MM-yyyy", "yyyy-MM-dd"));
        LogUtils.log(logTag, "last_update:" + lastUpdate);
        LogUtils.log(logTag, "current_update:" + currentUpdate);
        LogUtils.log(logTag, "day_different:" + dayDifferent);

        if (dayDifferent > 7) {
            try {
                // This local variable shadows the imageLoader field, so the field is neither read
                // nor changed here.
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearDiskCache();
                    imageLoader.clearDiscCache();
                    imageLoader.clearMemoryCache();

                    // The timestamp is saved only after all three calls return. If the loader is
                    // null or a call throws, the next launch tries again.
                    AppUtils.saveString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The indicator is hidden for every result, including cancellations, since each launch
        // from this screen switched it on.
        super.onActivityResult(requestCode, resultCode, data);
        showLoadingIndicator(false);
        try {
            if (requestCode == 9824) {
                if (resultCode == RESULT_OK) {
                    getHostActivity().finish();
                } else {
                    onEditorCanceled();
                }

            } else if (requestCode == 111) {
                // Removing any pending run first means repeated results leave exactly one check
                // scheduled, 2000 ms after the latest.
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 2000);
            } else if (requestCode == 191) {
                // If the camera left nothing at cameraFile but returned a Uri, that Uri is
                // resolved to a path. A null or empty path leaves cameraFile unchanged, and
                // handleCapturedImage then reports the picture missing. A cancelled capture does
                // nothing beyond hiding the indicator.
                if (resultCode == RESULT_OK) {
                    if (cameraFile == null || !cameraFile.exists()) {
                        if (data != null && data.getData() != null) {
                            Uri imageUri = data.getData();
                            LogUtils.log(logTag, "fileUri Temp : " + imageUri.getPath());
                            String path = FilePathResolver.getPath(getHostActivity(), imageUri);
                            if (path != null && path.length() != 0) {
                                cameraFile = new File(path);

                                LogUtils.log(logTag, "fileUri : " + cameraFile.getAbsolutePath());
                            }
                        }
                    }

                    handleCapturedImage();
                }
            } else if (requestCode == 292) {
                if (resultCode == RESULT_OK) {
                    // An earlier shot or pick is dropped first, so a Uri that does not resolve to
                    // a path gets the missing-picture message instead of that older file.
                    cameraFile = null;
                    // A null intent or Uri leaves cameraFile null, so handleCapturedImage shows
                    // the missing-picture message.
                    if (data != null && data.getData() != null) {
                        Uri selectedImageUri = data.getData();
                        LogUtils.log(logTag, "tmp_fileUri : " + selectedImageUri.getPath());
                        String selectedImagePath = FilePathResolver.getPath(getHostActivity(), selectedImageUri);

                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            LogUtils.log(logTag, "selectedImagePath : " + selectedImagePath);

                            // The gallery pick reuses cameraFile as the path handed to the editor.
                            cameraFile = new File(selectedImagePath);

                            LogUtils.log(logTag, "fileUri : " + cameraFile.getAbsolutePath());
                        }
                    }

                    /*
                     * For open Edit Shape and crope image
                     * */

                    handleCapturedImage();
                }
            }
        } catch (Exception e) {
            // Exceptions from any branch, such as path resolution, are logged and the result is
            // dropped.
            LogUtils.logException(e);
        }

    }

    @Override
    public void onBackPressed() {
        // Both branches act the same except that AdTimer.start(3000) runs only when the timer is
        // not already running. With a connection, ExitMoreApp replaces this screen; without one,
        // the default back handling runs. The same slide animation is applied either way.
        showLoadingIndicator(false);
        if (AdTimer.isRunning()) {

            if (NetworkChecker.isConnected(this)) {
                Intent intent = new Intent(this, ExitMoreApp.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }

        } else {

            AdTimer.start(3000);

            if (NetworkChecker.isConnected(this)) {
                Intent intent = new Intent(this, ExitMoreApp.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    @Override
    public void onClick(View view) {
        try {
            AppUtils.saveInt(getHostActivity(), "Common_Counter", 0);
            AppUtils.recordClick(getHostActivity());
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        switch (view.getId()) {
            case R.id.imgMenu:
                showOverflowMenu(view);
                break;
            case R.id.imgStart:
            case R.id.img_lets_start:
                showPickPhotoDialog();
                break;
            case R.id.imgSavedPhoto:
            case R.id.img_save_photo:
                openMyWorks();
                break;

            case R.id.imgWhatsDp:
            case R.id.img_ideas:
                // A new instance is built on every tap, replacing the field once the earlier one is
                // destroyed. The idea dialog opens only from onError or onInterstitialDismissed, so
                // if neither fires the tap leads to no dialog.
                if (facebookInterstitial != null)
                    facebookInterstitial.destroy();
                facebookInterstitial = new InterstitialAd(this, "");
                facebookInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The ad is shown as soon as it loads; its dismissal then opens the idea
                        // dialog.
                        facebookInterstitial.show();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        showIdeaDialogSafely();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        showIdeaDialogSafely();
                    }
                });
                facebookInterstitial.loadAd();

                break;

        }
    }

    /**
     * Checks the network first; when offline only a toast is shown and the loading indicator stays
     * off.
     */
    public void onClickMoreApps(View view) {

        try {
            if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                AppUtils.showToast(getHostActivity(), getString(R.string.connection_not_available));
            } else {

                showLoadingIndicator(true);
                ShareUtils.showMoreApps(getHostActivity());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void onClickRateUs(View view) {
        /*
         *
         * rate from play store
         * */

        try {
            if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                AppUtils.showToast(getHostActivity(), getString(R.string.connection_not_available));
            } else {
                // app_open_count is set to -1 before the rating screen opens.
                AppUtils.saveInt(getHostActivity(), "app_open_count", -1);

                showLoadingIndicator(true);
                ShareUtils.rateApp(getHostActivity());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void onClickShareApp(View view) {
        /**
         * invoke share utils
         * */


        try {
            // Same network guard as the other buttons; offline taps only show a toast.
            if (!AppUtils.isNetworkAvailable(getHostActivity())) {
                AppUtils.showToast(getHostActivity(), getString(R.string.connection_not_available));
            } else {
                showLoadingIndicator(true);
                ShareUtils.shareApp(getHostActivity());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any view lookup, since bindViews, layoutViews and the list
        // setup below all read from it.
        setContentView(R.layout.activity_spalsh);
        activity = SplashActivity.this;

        /*
         * preload ads
         * */
        loadNativeAd();
        // Starts a full-screen interstitial load at launch; it is shown as soon as it loads.
        showInterstitialSafely();

        handleNotificationExtra();

        try {
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // On a 1080 x 1920 display at 480 dpi this stores " (1080 X 1920 Dpi-480)".
            String deviceInfo = " (" + dm.widthPixels + " X " + dm.heightPixels + " Dpi-" + dm.densityDpi + ")";
            AppUtils.saveString(getHostActivity(), "screen_information", deviceInfo);

            String lastUpdate = AppUtils.getString(getHostActivity(), "last_user_ad_update_date", "");

            // Only a launch that finds no stored value writes the date, so it keeps the date of
            // the first launch.
            if (lastUpdate.length() == 0) {
                AppUtils.saveString(getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        initImageLoader();
        bindViews();
        // layoutViews reads the images found by bindViews, so the two calls must stay in this
        // order.
        layoutViews();

        if (hasStoragePermission()) {
            // The stored storage flag is cleared only when permission is already held; otherwise
            // it keeps its earlier value.
            AppUtils.updateStorageFlag(getHostActivity(), false);
        }

        checkDataUpdate();

        AppUtils.saveBoolean(getHostActivity(), "show_progress", true);

        AppUtils.saveInt(getHostActivity(), "direct_position", 5);
        // recyclerView and advertisingText must be set before loadIdeaList, because its response
        // callback fills the list and changes the label.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        advertisingText = (TextView) findViewById(R.id.tvAdvertising);
        advertisingText.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // HORIZONTAL makes the promoted apps scroll sideways in a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // When offline at start, a toast is shown, the label is hidden and the list request is
        // never sent; nothing in this screen requests it later.
        if (NetworkChecker.isConnected(activity)) {
            loadIdeaList();
            advertisingText.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            advertisingText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        // Removing the refresh callback keeps refreshRunnable from running after the activity is
        // gone.
        try {
            AdViewUtils.release(getHostActivity());
            handler.removeCallbacks(refreshRunnable);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Earlier instances were destroyed when onClick or showInterstitialSafely replaced them.
        if (facebookInterstitial != null)
            facebookInterstitial.destroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Permission is re-checked with hasStoragePermission rather than read from grantResults.
        // Each code re-enters the action that asked for it, and if permission is still missing
        // nothing happens.
        if (requestCode == AppConstants.REQUEST_MY_WORKS) {
            if (hasStoragePermission()) {
                openMyWorks();
            }
        } else if (requestCode == AppConstants.REQUEST_GALLERY) {
            if (hasStoragePermission()) {
                openGallery();
            }
        } else if (requestCode == AppConstants.REQUEST_CAMERA) {
            if (hasStoragePermission()) {
                openCamera();
            }
        } else if (requestCode == AppConstants.REQUEST_IDEAS) {
            if (hasStoragePermission()) {
                showIdeaDialogSafely();
            }
        }
    }

    @Override
    public void showInterstitialSafely() {
        /*
         * Preload ad
         * */

        if (facebookInterstitial != null)
            facebookInterstitial.destroy();
        facebookInterstitial = new InterstitialAd(this, "");
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                facebookInterstitial.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        facebookInterstitial.loadAd();
    }

    /**
     * Permission is requested with REQUEST_CAMERA so that a later grant resumes with openCamera.
     */
    public void openCamera() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_CAMERA);
        } else {
            try {
                captureImage();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Permission is requested with REQUEST_GALLERY so that a later grant resumes with openGallery.
     */
    public void openGallery() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_GALLERY);
        } else {
            try {
                pickImageFromGallery();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

    }

    /**
     * Opens MyWorksActivity for a result under REQUEST_MY_WORKS; that code is not matched in
     * onActivityResult, so the return only hides the loading indicator.
     */
    public void openMyWorks() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.REQUEST_MY_WORKS);
        } else {
            try {
                Intent intent = new Intent(getHostActivity(), MyWorksActivity.class);
                startActivityForResult(intent, AppConstants.REQUEST_MY_WORKS);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Reached only from refreshRunnable, after the connection has been confirmed.
     */
    private void onNetworkAvailable() {
        scheduleAdRefresh();
    }

    /**
     * Called from onActivityResult when the editor returns anything but RESULT_OK, so this screen
     * stays open.
     */
    private void onEditorCanceled() {
        editorOpened = false;
    }
}
