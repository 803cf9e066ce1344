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
public class g extends FrameLayout implements a_2 {
    private d listener;

    public g(Context context, String placementId, f size) {
        super(context);
    }

    public void setAdListener(d listener) {
        this.listener = listener;
    }

    /** Loads: the listener set by the time the post runs gets a no-fill error. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.a(this, new c("No fill"));
            }
        });
    }

    /** Destroy: nothing to do. */
    public void b() {
    }
}
