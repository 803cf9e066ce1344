/*
 * Application-wide setup and shared services for the app's activities: at start-up it stores a
 * user-agent string, sets up the Universal Image Loader singleton and creates a reusable toast. It
 * also keeps one banner AdView in the public adView field, with the adLoaded flag shared across
 * activities. loadAd creates that view and its listener keeps adLoaded current. getAdView hands
 * the view out, detached from any old parent, and destroyAd tears it down. pauseAd and resumeAd
 * act only once a load has succeeded. Two media-scanner helpers register saved files with the
 * gallery, and showToast posts messages on the UI thread.
 */
package com.briroto.minnie.mouse.photoeditor.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.image.FrameImageUrls;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
    private String logTag = getClass().getSimpleName();
    Toast toast;
    private ArrayList<Object> pendingItems = new ArrayList<Object>();

    /**
     * Created by loadAd and set back to null only by destroyAd, so a non-null value does not by
     * itself mean an ad is showing or loaded.
     */
    public AdView adView;
    private int loadAttempts = 0;

    /**
     * Set true only by the listener's onAdLoaded and reset by loadAd, onAdFailedToLoad and
     * destroyAd; it gates resumeAd, pauseAd and the first branch of isAdLoading.
     */
    public boolean adLoaded = false;

    /**
     * Must run before any ImageLoader.getInstance() display call elsewhere, because the singleton
     * rejects use until init; onCreate calls it once at start-up.
     */
    public void initImageLoader() {
        try {
            // The true argument prefers external storage for the cache directory and falls back to
            // internal storage when that is unavailable.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            LogUtils.log(logTag, "cacheDir:" + cacheDir.getAbsolutePath());
            // These become the defaults for every display call: cache in memory and on disk,
            // honour EXIF rotation, decode at full ARGB_8888 quality and scale exactly to the
            // target size.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).considerExifParams(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                    .build();
            // Thread priority 3 keeps decoding below normal priority. Only one decoded size per
            // image is held in memory, in a weak-reference cache, while the disk cache has no size
            // limit.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext())
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(options)
                    .imageDownloader(new FrameImageUrls.AssetDownloader(getApplicationContext()))
                    .build();

            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            // Any failure is only logged, which leaves the ImageLoader singleton uninitialised.
            LogUtils.logException(e);
        }
    }

    /**
     * The Toast is created and shown inside runOnUiThread because toasts must be handled on the
     * main thread, so callers may invoke this from any thread.
     */
    public void showToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // onCreate normally creates the toast already; this only covers a null field.
                    // Reusing one instance makes a new message replace the visible one instead of
                    // queueing behind it.
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "",
                                Toast.LENGTH_SHORT);
                    }
                    toast.setText(message);
                    // Messages longer than 40 characters get the long duration: a 41-character
                    // message shows long, while one of exactly 40 shows short.
                    toast.setDuration(message.length() > 40 ? Toast.LENGTH_LONG
                            : Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    /**
     * Each call discards the previous reference and builds a fresh banner view bound to the given
     * context, resetting adLoaded until the new request succeeds.
     */
    public void loadAd(final Context context) {
        try {
            adLoaded = false;
            adView = new AdView(context);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.SMART_BANNER);

            // The three ShareUtils test device ids mark those devices so they receive test ads.
            adView.loadAd(new AdRequest.Builder()
                    .addTestDevice(ShareUtils.TEST_DEVICE_ONE)
                    .addTestDevice(ShareUtils.TEST_DEVICE_TWO)
                    .addTestDevice(ShareUtils.TEST_DEVICE_THREE)
                    .build());

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        adLoaded = false;
                        try {
                            if (adView != null) {
                                adView.destroy();
                            }
                            AppUtils.saveBoolean(context, "reload_ad_view", true);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;
                }


                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * After the scan, any returned content URI is deleted from the media store and then sent in an
     * ACTION_MEDIA_MOUNTED broadcast. scanMediaFile below performs the same scan but only logs the
     * result.
     */
    public void refreshGallery(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            LogUtils.log(logTag, "Gallery Refreshed Successfully");
                            try {
                                if (path != null) {
                                    LogUtils.log(logTag, "Gallery Refreshed path:"
                                            + path);
                                }

                                if (uri != null) {
                                    LogUtils.log(logTag, "Gallery Refreshed uri:"
                                            + uri);
                                    getApplicationContext()
                                            .getContentResolver().delete(uri,
                                            null, null);
                                    getApplicationContext()
                                            .sendBroadcast(
                                                    new Intent(
                                                            Intent.ACTION_MEDIA_MOUNTED,
                                                            uri));
                                }

                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * A view can have only one parent, so the banner is removed from its old container first. That
     * lets the caller add it to a new layout without an IllegalStateException.
     */
    public AdView getAdView(Context context) {
        if (adView != null) {
            LogUtils.log(logTag, "getAdView:!null");
            try {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else {
            LogUtils.log(logTag, "getAdView:null");
            // With no view yet, a load is started and the new, still-loading view is returned; it
            // stays null only if loadAd threw before assigning it.
            loadAd(context);
        }
        return adView;
    }

    public void scanMediaFile(final File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            LogUtils.log(logTag, "Gallery Refreshed Successfully");
                            try {
                                if (uri != null) {
                                    LogUtils.log(logTag, "Gallery Refreshed uri:"
                                            + uri);
                                }

                                if (path != null) {
                                    LogUtils.log(logTag, "Gallery Refreshed path:"
                                            + path);
                                }
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    });

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public boolean hasAdView() {
        boolean isopen = (adView != null);
        return isopen;
    }

    /**
     * The view is removed from its parent before destroy, and the field and flag are cleared so
     * the next getAdView builds a new banner.
     */
    public void destroyAd(Context context) {
        try {
            LogUtils.log(logTag, "call:addDestory");
            if (adView != null) {
                try {
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                adView.destroy();
            }
            adView = null;
            adLoaded = false;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * True when the ad has loaded or when adView.isLoading() returns true. Always false without a view.
     */
    public boolean isAdLoading() {
        boolean isAdloading = false;
        if (adView != null && adLoaded) {
            isAdloading = true;
            LogUtils.log(logTag, "isAdloading:true");
        } else if (adView != null && adView.isLoading()) {
            isAdloading = true;
            LogUtils.log(logTag, "isAdloading:true");
        } else {
            isAdloading = false;
            LogUtils.log(logTag, "isAdloading:false");
        }
        return isAdloading;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }


    public void resumeAd() {
        // resumeAd and pauseAd do nothing until onAdLoaded has fired for the current view.
        if (adView != null && adLoaded) {
            adView.resume();
        }
    }

    public void pauseAd() {
        if (adView != null && adLoaded) {
            adView.pause();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the try block, so the storage flag is updated even when the package lookup
        // fails.
        AppUtils.updateStorageFlag(getApplicationContext(), true);
        try {
            // The suffix has the form "(versionCode;versionName)", for example "(12;1.3)" appended
            // directly to the system http.agent value.
            String codeVersion = "("
                    + getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode
                    + ";"
                    + getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionName
                    + ")";
            String userAgent = System.getProperty("http.agent")
                    + codeVersion;
            AppUtils.saveString(getApplicationContext(), "User_Agent", userAgent);
            LogUtils.log("onCreate", "http.agent:"
                    + AppUtils.getString(getApplicationContext(), "User_Agent", ""));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException(e);
        }
        initImageLoader();

        // Pre-creating the toast here lets showToast just set text and duration on each call.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

    }
}
