package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads banner view (the SDK is not served here). Nothing is ever
 * filled: each load reports a no-fill error to the listener on the main thread, and the view stays
 * empty.
 */
public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Unit id and size are ignored, so loadAd works without them; the SDK requires both to be set
     * before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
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

    /** Whether a load is under way: never. */
    public boolean isLoading() {
        return false;
    }

    /** Resume: nothing to do. */
    public void resume() {
    }

    /** Pause: nothing to do. */
    public void pause() {
    }

    /** Destroy: nothing to do. */
    public void destroy() {
    }
}
