/*
 * A static front for the banner held by the application object. Each call casts the application
 * context to MyApplication and forwards to it, so the app's application class must be
 * MyApplication.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;

import com.briroto.minnie.mouse.photoeditor.Activity.MyApplication;
import com.google.android.gms.ads.AdView;

/**
 * The banner shared by all screens, kept by MyApplication.
 */
public class AdViewUtils {

    /**
     * Any context works, whether an activity or a service, because only its application context is
     * used.
     */
    private static MyApplication app(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    /** The shared banner, detached from its old layout (a new one is built when none exists). */
    public static AdView getAdView(Context context) {
        return app(context).getAdView(context);
    }

    /** Starts a new banner unless one is loaded or still loading. */
    public static void loadAd(Context context) {
        if (!app(context).isAdLoading()) {
            app(context).loadAd(context);
        }
    }

    public static boolean isAdLoaded(Context context) {
        return app(context).isAdLoaded();
    }

    /**
     * Reads the same stored flag as AppUtils.isAdEnabled, which is on by default.
     */
    public static boolean isAdEnabled(Context context) {
        return AppUtils.isAdEnabled(context);
    }

    public static void pauseAd(Context context) {
        app(context).pauseAd();
    }

    public static void resumeAd(Context context) {
        app(context).resumeAd();
    }

    public static void destroyAd(Context context) {
        app(context).destroyAd(context);
    }

    /** Drops the shared banner, which was built on a screen's context, when that screen goes. */
    public static void release(Context context) { destroyAd(context); }
}
