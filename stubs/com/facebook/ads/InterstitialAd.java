package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Audience Network interstitial (the SDK is not served here). Nothing is ever
 * filled: each load reports a no-fill error to the listener on the main thread, and show does
 * nothing.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * Context and placement id are ignored here, while the SDK loads the ad for that placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Loads: the listener set by the time the post runs gets a no-fill error. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(this, new AdError("No fill"));
            }
        });
    }

    /** Destroy: nothing to do. */
    public void destroy() {
    }

    /** Shows the loaded ad: there is none. */
    public void show() {
    }
}
