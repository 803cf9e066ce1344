package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the Audience Network native ad view; the stand-in never has an ad to show. */
public class n extends FrameLayout {
    public n(Context context, q ad, o.a type) {
        super(context);
    }
}
