package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads interstitial (the SDK is not served here). Nothing is ever
 * filled: each load reports a no-fill error to the listener on the main thread; it is never loaded,
 * and show does nothing.
 */
public class InterstitialAd {
    private AdListener listener;

    /**
     * Context is ignored and setAdUnitId keeps nothing, so loads need no unit id; the SDK requires
     * one before loadAd.
     */
    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads: the listener set by the time the post runs gets error 3 (no fill). */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(3);
            }
        });
    }

    /** Whether an ad is loaded: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Whether a load is under way: never. */
    public boolean isLoading() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void show() {
    }
}
