/*
 * Base activity that subclasses extend to get banner ads, interstitial ads around navigation,
 * storage permission checks and a loading indicator. Banners go into the adLayout container:
 * setupBannerAd posts loadAdRunnable after 1.5 s, which calls scheduleAdRefresh. That call either
 * builds a banner itself through refreshAdView when the reload_ad_view preference is set, or hands
 * off to AdViewUtils and polls every 1.5 s through refreshAdRunnable until that ad reports loaded.
 * The Google and Facebook banner loaders fall back to each other once on failure through the
 * shared retryAd flag. Interstitials come either from a static preloaded ad that
 * startActivityWithAd shows before starting its intent, or from an instance ad loaded on demand
 * behind a progress dialog.
 */
package com.briroto.minnie.mouse.photoeditor.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.briroto.minnie.mouse.photoeditor.R;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AdViewUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.dialog.AlertHelper;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.progressview.ProgressBarView;

public class AdBaseActivity extends AppCompatActivity {
    /**
     * Static, so one preloaded interstitial is shared by every instance of this activity and its
     * subclasses in the process; an ad preloaded on one screen can be shown when navigating away
     * from another.
     */
    private static InterstitialAd preloadedInterstitialAd;
    protected LinearLayout adLayout;
    /**
     * Instance interstitial used only by loadAndShowInterstitial; it is reused while loaded and
     * replaced by a fresh request otherwise.
     */
    protected InterstitialAd interstitialAd;
    ProgressBarView progressView;
    private com.facebook.ads.AdView facebookAdView;
    public String logTag = "LocalBaseActivity";
    public AlertHelper permissionHelper = new AlertHelper();
    private ProgressDialog progressDialog;
    public Handler handler = new Handler();
    private AdView googleAdView;
    /**
     * Set true only when a banner loader is called with isRetry true. A failure while it is true
     * clears it and starts the other provider with isRetry false, so a second failure ends the
     * chain instead of bouncing between providers.
     */
    private boolean retryAd = false;
    /**
     * Shared by every Google banner built in loadGoogleBannerAd; it records load state in
     * adLoaded, which refreshAdView and startRotateAd read.
     */
    private AdListener googleAdListener = new AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            try {
                adLoaded = false;
                // The failed view is destroyed and dropped, so refreshAdView, which reloads when
                // googleAdView is null, may try again on a later refresh.
                if (googleAdView != null) {
                    googleAdView.destroy();
                    googleAdView = null;
                }
                LogUtils.log("LocalBaseActivity", "isRetry: " + retryAd);
                // A failed retry load hands over to a Facebook banner with isRetry false, so a
                // Facebook failure after this does not come back here.
                if (retryAd) {
                    retryAd = false;
                    loadFacebookBannerAd(false);
                }
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                adLoaded = true;
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }


    };
    /**
     * Counterpart of googleAdListener for Facebook banners; onError falls back to a Google banner
     * once while retryAd is set.
     */
    com.facebook.ads.AdListener facebookAdListener = new com.facebook.ads.AdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            try {
                adLoaded = true;
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError error) {
            try {
                adLoaded = false;
                // The failed Facebook view is destroyed and its reference dropped before the
                // fallback replaces it in adLayout.
                if (facebookAdView != null) {
                    facebookAdView.destroy();
                    facebookAdView = null;
                }
                if (retryAd) {
                    retryAd = false;
                    loadGoogleBannerAd(false);
                }
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };
    /**
     * Posted by setupBannerAd after 1.5 s; the network is checked again when it fires, and nothing
     * is scheduled if it is down.
     */
    protected Runnable loadAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                scheduleAdRefresh();
            }
        }
    };
    /**
     * Re-posted every 1.5 s by scheduleAdRefresh while AdViewUtils has not reported a loaded ad;
     * each run checks again.
     */
    protected Runnable refreshAdRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleAdRefresh();
        }
    };
    /**
     * Written by both banner listeners and by scheduleAdRefresh. startRotateAd does nothing while
     * it is false, and refreshAdView reloads while it is false.
     */
    protected boolean adLoaded = false;
    /**
     * Records whether rotateAdRunnable last hid the banner; startRotateAd resets it to false
     * before each rotation.
     */
    protected boolean rotateAdHidden = true;
    /**
     * Mirrors the rotate_data preference once setupBannerAd or startRotateAd has copied it in;
     * when true, rotation only ever shows the banner.
     */
    protected boolean rotateData = false;
    /**
     * With rotateData off the banner alternates. If it is showing, it is hidden and this runnable
     * reposts itself for 3 s later; on that run rotateAdHidden is true, so the banner is shown
     * again and nothing more is posted. Example: startRotateAd posts at 0 s and the banner hides,
     * then reappears at 3 s and the cycle ends.
     */
    protected Runnable rotateAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (rotateData) {
                rotateAdHidden = false;
                if (adLayout != null) {
                    // Visibility values are View constants: 8 is GONE and 0 is VISIBLE.
                    if (adLayout.getVisibility() == 8) {
                        adLayout.setVisibility(0);
                    }
                }
            } else if (!rotateAdHidden) {
                rotateAdHidden = true;
                if (adLayout != null) {
                    if (adLayout.getVisibility() == 0) {
                        adLayout.setVisibility(8);
                    }
                }
                handler.postDelayed(rotateAdRunnable, 3000);
            } else {
                rotateAdHidden = false;
                if (adLayout != null) {
                    if (adLayout.getVisibility() == 8) {
                        adLayout.setVisibility(0);
                    }
                }
            }
        }
    };

    /**
     * Builds a new Google banner, attaches googleAdListener and swaps it into adLayout in place of
     * whatever view was there. isRetry picks the fixed BANNER size over SMART_BANNER and arms
     * retryAd, so a failure falls back to Facebook once. adLayout is looked up by R.id.adLayout
     * only when setupBannerAd has not set it already.
     */
    private void loadGoogleBannerAd(boolean isRetry) {
        LogUtils.log(logTag, "loadGoogleBannerAdd Call");
        this.adLoaded = false;
        this.retryAd = isRetry;
        if (this.adLayout == null) {
            this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
            try {
                // On API 21, or on a device whose model name contains nexus, the container gets
                // layer type 1, View.LAYER_TYPE_SOFTWARE. Any exception here, including one from a
                // null adLayout, is logged and the banner is still created.
                boolean isLollipop = Build.VERSION.SDK_INT == 21;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    this.adLayout.setLayerType(1, null);
                }
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }
        this.googleAdView = new AdView(getHostActivity());
        this.googleAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        if (isRetry) {
            this.googleAdView.setAdSize(AdSize.BANNER);
        } else {
            this.googleAdView.setAdSize(AdSize.SMART_BANNER);
        }
        this.googleAdView.setAdListener(this.googleAdListener);
        // If adLayout is still null the banner is requested anyway but never attached, so it
        // cannot appear.
        this.googleAdView.loadAd(new AdRequest.Builder().build());
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
            this.adLayout.addView(this.googleAdView);
            // A container hidden earlier by rotation or by scheduleAdRefresh is made visible again
            // for the new banner.
            if (this.adLayout.getVisibility() == 8) {
                this.adLayout.setVisibility(0);
            }
        }
    }

    /**
     * Shows or dismisses the dialog used while an on-demand interstitial loads. Showing happens
     * only when the show_progress preference is true; the dialog is built once and reused, and it
     * cannot be cancelled when rotate_data is true. On dismiss the reference is cleared only if
     * the dialog was showing, so a later show reuses a dialog that was not.
     */
    private void showProgressDialog(boolean show) {
        try {
            if (show) {
                if (AppUtils.getBoolean(getHostActivity(), "show_progress", false)) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(AppUtils.getDialogContext(getHostActivity()));
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.setTitle("");
                        progressDialog.setIndeterminate(true);

                        if (AppUtils.getBoolean(getHostActivity(), "rotate_data", false)) {
                            progressDialog.setCancelable(false);
                        } else {
                            progressDialog.setCancelable(true);
                        }
                    }
                    progressDialog.show();

                }
            } else {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the static preloaded interstitial with a new one and starts its request with the
     * three ShareUtils test devices registered. An earlier preloaded ad is dropped without being
     * shown. This listener only logs; startActivityWithAd sets its own listener when it shows the
     * ad.
     */
    private void preloadGoogleInterstitialAd() {
        LogUtils.log(logTag, "preloadGoogleInterstitialAd  Call");
        preloadedInterstitialAd = new InterstitialAd(getHostActivity());
        preloadedInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        preloadedInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    LogUtils.log(logTag, "preloadGoogleInterstitialAd New onAdLoaded");

                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }

        });
        LogUtils.log(logTag, "preloadGoogleInterstitialAd  New Request");
        preloadedInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(ShareUtils.TEST_DEVICE_PRIMARY)
                .addTestDevice(ShareUtils.TEST_DEVICE_SECONDARY)
                .addTestDevice(ShareUtils.TEST_DEVICE_TERTIARY)
                .build());
    }

    /**
     * Starts intent for result from activityFrom, showing the preloaded interstitial first when
     * one is due. If any gate fails (show_progress off, ads enabled, not premium, not ad-free,
     * network up, direct_position not 0), the intent starts straight away. When all pass, the
     * navigation count rises, and if AppUtils allows an ad and the preloaded one is ready, the
     * count is reset and the ad shown. A null intent is never started, but the ad logic still
     * runs. Exceptions are logged, not rethrown.
     */
    public void startActivityWithAd(final Activity activityFrom, final Intent intent, final int code) {
        try {
            // With show_progress set, navigation never shows an ad here; maybeShowInterstitial
            // covers that mode.
            if (AppUtils.getBoolean(getHostActivity(), "show_progress", false)) {
                if (intent != null) {
                    activityFrom.startActivityForResult(intent, code);
                }
            } else {
                if (AppUtils.isAdEnabled(getHostActivity())) {
                    if (!AppUtils.isPremiumUser((Context) getHostActivity()) && !AppUtils.isAdFree(getHostActivity()) && AppUtils.isNetworkAvailable(getHostActivity())) {
                        // direct_position defaults to 5; at 0 this navigation path is skipped, and
                        // maybeShowInterstitial shows the on-demand interstitial instead.
                        if (AppUtils.getInt(getHostActivity(), "direct_position", 5) != 0) {
                            AppUtils.increaseNavigationCount(getHostActivity());
                            // An ad is shown only when one is due and has loaded.
                            if (AppUtils.canShowNavigationAd(getHostActivity()) && preloadedInterstitialAd != null && preloadedInterstitialAd.isLoaded()) {
                                LogUtils.log(logTag, "interstitialAd Already Loaded");
                                AppUtils.resetNavigationCount(getHostActivity());
                                preloadedInterstitialAd.show();
                                // The target activity starts only from this listener's onAdClosed()
                                // callback, which also preloads a fresh ad for the next
                                // navigation.
                                preloadedInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        preloadGoogleInterstitialAd();
                                        if (intent != null) {
                                            activityFrom.startActivityForResult(intent, code);
                                        }
                                    }
                                });
                            } else {
                                // No ad is due, or none has loaded, so the count stays. A fresh
                                // preload starts when none exists or the current one returns false
                                // from both isLoaded() and isLoading(). The intent then starts at once.
                                if (preloadedInterstitialAd != null && (!preloadedInterstitialAd.isLoaded() && !preloadedInterstitialAd.isLoading())) {

                                    preloadGoogleInterstitialAd();

                                } else if (preloadedInterstitialAd == null) {
                                    preloadGoogleInterstitialAd();
                                }
                                if (intent != null) {
                                    activityFrom.startActivityForResult(intent, code);
                                }
                            }
                        } else {
                            if (intent != null) {
                                activityFrom.startActivityForResult(intent, code);
                            }
                        }

                    } else {
                        if (intent != null) {
                            activityFrom.startActivityForResult(intent, code);
                        }
                    }
                } else {
                    if (intent != null) {
                        activityFrom.startActivityForResult(intent, code);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Facebook counterpart of loadGoogleBannerAd, with the same adLayout lookup and software layer
     * rule. A BANNER_HEIGHT_50 view is created, and retryAd is armed so a failure falls back to a
     * Google banner once. Called directly as the fallback from googleAdListener.
     */
    public void loadFacebookBannerAd(boolean isRetry) {
        LogUtils.log(logTag, "loadFacebookBannerAdd Call");
        this.adLoaded = false;
        this.retryAd = isRetry;
        if (this.adLayout == null) {
            this.adLayout = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == 21;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    this.adLayout.setLayerType(1, null);
                }
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        LogUtils.log("LocalBaseActivity", "isRetry: " + isRetry);
        if (isRetry) {
            this.facebookAdView = new com.facebook.ads.AdView(getHostActivity(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        } else {
            this.facebookAdView = new com.facebook.ads.AdView(getHostActivity(), "", isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        this.facebookAdView.setAdListener(this.facebookAdListener);
        this.facebookAdView.loadAd();
        // As with the Google banner, a null adLayout means the request runs but the view is never
        // attached.
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
            this.adLayout.addView(this.facebookAdView);
            if (this.adLayout.getVisibility() == 8) {
                this.adLayout.setVisibility(0);
            }
        }
    }

    /**
     * Takes effect on the next run of rotateAdRunnable; every caller here passes the rotate_data
     * preference.
     */
    protected void setRotateData(boolean enabled) {
        this.rotateData = enabled;
    }

    /**
     * Entry point that subclasses call with the id of their container. It copies rotate_data and
     * stores adLayout if none is set yet. Then it either schedules loadAdRunnable 1.5 s later,
     * removing any pending one first so repeated calls do not stack, or tears everything down with
     * releaseAds when ads are off for this user or there is no network.
     */
    public void setupBannerAd(int layoutId) {
        setRotateData(AppUtils.getBoolean(getHostActivity(), "rotate_data", false));

        if (adLayout == null) {
            // Because adLayout is set here, both banner loaders skip their R.id.adLayout lookup
            // and use this container.
            adLayout = (LinearLayout) findViewById(layoutId);
            try {
                // Unlike the banner loaders, this lookup switches to a software layer on API 21
                // and above, not only on 21.
                boolean layerMode = Build.VERSION.SDK_INT >= 21;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (layerMode || isNexus) {
                    adLayout.setLayerType(1, null);
                }
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }

        try {
            if (AppUtils.isAdEnabled(getHostActivity())) {
                if (!AppUtils.isPremiumUser((Context) getHostActivity()) && !AppUtils.isAdFree(getHostActivity()) && AppUtils.isNetworkAvailable(getHostActivity())) {
                    handler.removeCallbacks(loadAdRunnable);
                    handler.postDelayed(loadAdRunnable, 1500);
                } else {
                    releaseAds();
                }
            } else {
                releaseAds();
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Stops all three ad runnables. Then, unless reload_ad_view is set, it empties adLayout and
     * hides it: GONE (8) when hideCompletely is true so the space collapses, INVISIBLE (4)
     * otherwise so the layout keeps its size. Ad views are detached here but not destroyed, unlike
     * in releaseAds.
     */
    public void removeBannerAd(boolean hideCompletely) {
        try {
            handler.removeCallbacks(loadAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        try {
            // With reload_ad_view set, the banner view stays in place even though its refresh
            // callbacks were removed.
            if (!AppUtils.getBoolean(getHostActivity(), "reload_ad_view", false)) {
                if (adLayout != null) {
                    adLayout.removeAllViews();
                    if (hideCompletely) {
                        if (adLayout.getVisibility() == 0) {
                            adLayout.setVisibility(8);
                        }
                    } else {
                        if (adLayout.getVisibility() == 0) {
                            adLayout.setVisibility(4);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Requests storage permission with the caller's code, which comes back in
     * onRequestPermissionsResult. shouldShowRequestPermissionRationale is false both before the
     * first request and after the user blocks further prompts, so the stored firstTimePermission
     * flag tells these cases apart. A rationale for write requests write only, one for read
     * requests read only, and the first call with neither requests both. Every later call shows
     * the AlertHelper dialog instead.
     */
    @TargetApi(16)
    public void requestStoragePermission(int code) {
        boolean firstTimePermission = AppUtils.getBoolean(getHostActivity(), "firstTimePermission", true);
        boolean show = android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
        if (show) {

            android.support.v4.app.ActivityCompat.requestPermissions(getHostActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, code);
        } else if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), "android.permission.READ_EXTERNAL_STORAGE")) {

            android.support.v4.app.ActivityCompat.requestPermissions(getHostActivity(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, code);
        } else if (firstTimePermission) {

            // The flag is stored before the request, so even a dismissed first prompt leads to the
            // AlertHelper dialog next time.
            AppUtils.putBoolean(getHostActivity(), "firstTimePermission", false);
            android.support.v4.app.ActivityCompat.requestPermissions(getHostActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, code);
        } else {
            permissionHelper.showPermissionDialog(getHostActivity());

        }
    }

    /**
     * Creates the ProgressBarView lazily and recolours it on every show from the APP_COLOR_THEME
     * preference, defaulting to #424242. Color.parseColor throws on a malformed value; the catch
     * logs it, and run is skipped for that call. Hiding before any show does nothing.
     */
    public void showLoadingIndicator(boolean show) {
        try {
            if (show) {
                if (progressView == null) {
                    progressView = new ProgressBarView(getHostActivity());
                }
                int color = Color.parseColor(AppUtils.getString(getHostActivity(), "APP_COLOR_THEME", "#424242"));
                progressView.setColor(color);
                progressView.run();
            } else {
                if (progressView != null) {
                    progressView.stop();
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Every AppUtils and AdViewUtils call in this class passes the context through here; it
     * returns this activity.
     */
    public FragmentActivity getHostActivity() {
        return this;
    }

    /**
     * Does nothing without network or without adLayout. With reload_ad_view set, it builds its own
     * banner only when googleAdView is null or adLoaded is false: provider 2 loads Facebook, while
     * 1 or any other value loads Google. Each load is a retry, so a failure falls back once to the
     * other provider. Without that preference the container is emptied, made visible and given the
     * view from AdViewUtils.getAdView.
     */
    protected void refreshAdView() {
        if (AppUtils.isNetworkAvailable(getHostActivity()) && this.adLayout != null) {
            try {
                if (AppUtils.getBoolean(getHostActivity(), "reload_ad_view", false)) {
                    if (this.googleAdView == null || !this.adLoaded) {
                        if (AppUtils.getBannerAdProvider(getApplicationContext()) == 1) {
                            loadGoogleBannerAd(true);
                        } else if (AppUtils.getBannerAdProvider(getApplicationContext()) == 2) {
                            loadFacebookBannerAd(true);
                        } else {
                            loadGoogleBannerAd(true);
                        }
                    }
                } else {
                    LogUtils.log(logTag, "AddUtils.getAdView Call");
                    this.adLayout.removeAllViews();
                    if (this.adLayout.getVisibility() == 0) {
                        this.adLayout.setVisibility(0);
                    } else {
                        this.adLayout.setVisibility(0);
                    }
                    this.adLayout.addView(AdViewUtils.getAdView(getHostActivity()));
                }
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }
    }

    /**
     * Called from loadAdRunnable and refreshAdRunnable; the pending refresh is removed first so at
     * most one poll is queued. With reload_ad_view set, the banner is built directly. If
     * AdViewUtils already holds a loaded ad, it is shown, adLoaded is set and rotation runs 3 s
     * later. Otherwise the empty container is hidden, a load is requested and the check repeats in
     * 1.5 s. Example: a load ready 2 s after the first run is missed at 1.5 s and shown on the
     * third run at 3 s.
     */
    protected void scheduleAdRefresh() {

        // Without network nothing is reposted, so polling stops until setupBannerAd is called
        // again.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            handler.removeCallbacks(refreshAdRunnable);
            if (AppUtils.getBoolean(getHostActivity(), "reload_ad_view", false)) {
                refreshAdView();
            } else if (AdViewUtils.isAdLoaded(getHostActivity())) {
                refreshAdView();
                adLoaded = true;
                handler.removeCallbacks(rotateAdRunnable);
                handler.postDelayed(rotateAdRunnable, 3000);
            } else {
                adLoaded = false;
                if (adLayout != null) {
                    if (adLayout.getVisibility() == 0) {
                        adLayout.setVisibility(8);
                    }
                }
                AdViewUtils.loadAd(getHostActivity());
                handler.postDelayed(refreshAdRunnable, 1500);
            }
        }
    }

    /**
     * Pending runnables are cancelled before super.onDestroy so none runs against a destroyed
     * activity, and a showing ad load dialog is dismissed so its window does not leak.
     */
    @Override
    protected void onDestroy() {
        try {
            showProgressDialog(false);
            handler.removeCallbacks(loadAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
            // Only the two banner views built in this class are destroyed here; the AdViewUtils ad
            // is left alone, unlike in releaseAds.
            if (googleAdView != null) {
                googleAdView.destroy();
                googleAdView = null;
            }
            if (facebookAdView != null) {
                facebookAdView.destroy();
                facebookAdView = null;
            }

        } catch (Exception e) {
            LogUtils.logError(e);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            if (AdViewUtils.isAdEnabled(getHostActivity()) && AdViewUtils.isAdLoaded(getHostActivity())) {
                AdViewUtils.pauseAd(getHostActivity());
            }
            if (googleAdView != null) {
                googleAdView.pause();
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (AdViewUtils.isAdEnabled(getHostActivity()) && AdViewUtils.isAdLoaded(getHostActivity())) {

                AdViewUtils.resumeAd(getHostActivity());
            }
            if (googleAdView != null) {
                googleAdView.resume();
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Runs the hide-and-show banner rotation. It needs adLayout and a loaded banner. Each such
     * call raises the rotate count, and when AppUtils allows, it refreshes rotateData, marks the
     * banner shown and runs rotateAdRunnable at once, replacing any pending run. With rotate_data
     * off, that run hides the banner and shows it again 3 s later.
     */
    public void startRotateAd() {
        try {
            LogUtils.log(logTag, "rotateAd Call");
            if (adLayout != null && adLoaded) {
                LogUtils.log(logTag, "rotateAd Call with add loaded");
                AppUtils.increaseRotateCount(getHostActivity());
                if (AppUtils.canShowRotateAd(getHostActivity())){
                    setRotateData(AppUtils.getBoolean(getHostActivity(), "rotate_data", false));

                    LogUtils.log(logTag, "canShowRotateAd Now");
                    rotateAdHidden = false;
                    handler.removeCallbacks(rotateAdRunnable);
                    handler.post(rotateAdRunnable);
                }

            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Teardown for when ads must not show. It cancels the three runnables, empties and hides the
     * container, destroys the AdViewUtils ad if enabled and loaded, clears adLoaded and destroys
     * the Google banner.
     */
    public void releaseAds() {
        try {
            handler.removeCallbacks(loadAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateAdRunnable);
            if (adLayout != null) {
                adLayout.removeAllViews();
                if (adLayout.getVisibility() == 0) {
                    adLayout.setVisibility(8);
                }
            }
            try {
                // adLoaded is cleared inside this try, so an exception from destroyAd leaves it
                // unchanged.
                if (AdViewUtils.isAdEnabled(getHostActivity()) && AdViewUtils.isAdLoaded(getHostActivity())) {
                    AdViewUtils.destroyAd(getHostActivity());
                }
                adLoaded = false;
                if (googleAdView != null) {
                    googleAdView.destroy();
                    googleAdView = null;
                }
            } catch (Exception e) {
                LogUtils.logError(e);
            }

        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }


    /**
     * In show_progress mode this always hands over to showInterstitialAd, which applies its own
     * gates. In normal mode it does so only for an eligible user with network and a
     * direct_position of 0, the case where startActivityWithAd shows no navigation ad.
     */
    public void maybeShowInterstitial() {
        if (AppUtils.getBoolean(getHostActivity(), "show_progress", false)) {
            showInterstitialAd();
        } else {
            if (AppUtils.isAdEnabled(getHostActivity())) {
                if (!AppUtils.isPremiumUser((Context) getHostActivity()) && !AppUtils.isAdFree(getHostActivity()) && AppUtils.isNetworkAvailable(getHostActivity())) {
                    if (AppUtils.getInt(getHostActivity(), "direct_position", 5) == 0) {
                        showInterstitialAd();
                    }
                }
            }
        }
    }

    /**
     * Preloads under the same conditions startActivityWithAd checks before showing one, so calling
     * it ahead of navigation can have an ad ready for the first screen change.
     */
    public void preloadInterstitial() {
        if (!AppUtils.getBoolean(getHostActivity(), "show_progress", Boolean.valueOf(false)) && AppUtils.isAdEnabled(getHostActivity()) && !AppUtils.isPremiumUser((Context) getHostActivity()) && !AppUtils.isAdFree(getHostActivity()) && AppUtils.isNetworkAvailable(getHostActivity()) && AppUtils.getInt(getHostActivity(), "direct_position", 5) != 0) {
            preloadGoogleInterstitialAd();

        }
    }

    /**
     * Applies the user and network gates, then lets AppUtils refresh its interstitial state and
     * count this request. The ad is shown only when canShowInterstitial allows it, so a call may
     * only advance the count.
     */
    public void showInterstitialAd() {
        try {
            if (AppUtils.isAdEnabled(getHostActivity())) {
                if (!AppUtils.isPremiumUser((Context) getHostActivity()) && !AppUtils.isAdFree(getHostActivity()) && AppUtils.isNetworkAvailable(getHostActivity())) {
                    AppUtils.refreshInterstitialState(getHostActivity());
                    AppUtils.increaseInterstitialCount(getHostActivity());
                    if (AppUtils.canShowInterstitial(getHostActivity())) {
                        showInterstitialSafely();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }

    }

    /**
     * Wrapper that logs exceptions from loadAndShowInterstitial; a subclass can override either
     * level.
     */
    protected void showInterstitialSafely() {
        try {
            loadAndShowInterstitial();
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Shows the instance interstitial if it is already loaded. Otherwise it creates a new one,
     * replacing any still-loading ad, shows the progress dialog and starts the request with the
     * test devices. The listener dismisses the dialog when the ad opens, fails or loads, and on
     * load shows the ad at once.
     */
    protected void loadAndShowInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            LogUtils.log(logTag, "interstitialAd Loaded");
            interstitialAd.show();
        } else {
            LogUtils.log(logTag, "interstitialAd Load");
            showProgressDialog(true);
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.loadAd(new AdRequest.Builder()
                    .addTestDevice(ShareUtils.TEST_DEVICE_PRIMARY)
                    .addTestDevice(ShareUtils.TEST_DEVICE_SECONDARY)
                    .addTestDevice(ShareUtils.TEST_DEVICE_TERTIARY)
                    .build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                    try {
                        showProgressDialog(false);
                    } catch (Exception e) {
                        LogUtils.logError(e);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        showProgressDialog(false);

                    } catch (Exception e) {
                        LogUtils.logError(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        showProgressDialog(false);
                        // Loaded ads are checked again before show, so show is called only on an
                        // ad that reports loaded.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }

                    } catch (Exception e) {
                        LogUtils.logError(e);
                    }
                }

            });
        }
    }

    /**
     * Returns true below API 23, where storage permissions are granted at install. From 23 on,
     * both write and read must be granted; write is checked first.
     */
    public boolean hasStoragePermission() {

        if (Build.VERSION.SDK_INT >= 23) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else if (android.support.v4.content.ContextCompat.checkSelfPermission(getHostActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
