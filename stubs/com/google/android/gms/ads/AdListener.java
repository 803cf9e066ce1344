package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (the SDK is not served here). Callers override the
 * events they need; nothing here fills, so only {@link #onAdFailedToLoad(int)} is ever called.
 */
public abstract class AdListener {
    /** A shown ad was opened. */
    public void onAdOpened() {
    }

    /** The load failed with errorCode (3: no fill). */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad loaded. */
    public void onAdLoaded() {
    }

    /** A shown ad was closed. */
    public void onAdClosed() {
    }

    /** The user left the app through the ad. */
    public void onAdLeftApplication() {
    }
}
