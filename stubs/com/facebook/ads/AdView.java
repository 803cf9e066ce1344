package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the Audience Network banner view (the SDK is not served here). Nothing is ever
 * filled: each load reports a no-fill error to the listener on the main thread, and the view stays
 * empty.
 */
public class AdView extends FrameLayout implements Ad {
    private AdListener listener;

    /**
     * Placement id and size are ignored here, while the SDK requests that placement's ad at that
     * size.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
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
}
