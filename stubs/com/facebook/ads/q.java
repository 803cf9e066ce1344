package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Audience Network native ad (the SDK is not served here). Nothing is ever
 * filled: each load reports a no-fill error to the listener on the main thread.
 */
public class q {
    private a listener;

    public q(Context context, String placementId, int value) {
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /** Loads: the listener set by the time the post runs gets a no-fill error. */
    public void a(m.b cache) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.a(new c("No fill"));
            }
        });
    }

    /** Native ad events. */
    public interface a {
        /** The ad loaded. */
        void a();

        /** The load failed. */
        void a(c error);
    }
}
