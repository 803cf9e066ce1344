package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Audience Network native ads manager (the SDK is not served here). Nothing is ever
 * filled: each load reports a no-fill error to the listener on the main thread.
 */
public class NativeAdsManager {
    private Listener listener;

    /**
     * Context, placement id and requested count are ignored here, while the SDK requests up to
     * that many ads for the placement.
     */
    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Loads: the listener set by the time the post runs gets a no-fill error. */
    public void loadAds(NativeAd.MediaCacheFlag cache) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdError(new AdError("No fill"));
            }
        });
    }

    /** Native ad events. */
    public interface Listener {
        /** The ad loaded. */
        void onAdsLoaded();

        /** The load failed. */
        void onAdError(AdError error);
    }
}
