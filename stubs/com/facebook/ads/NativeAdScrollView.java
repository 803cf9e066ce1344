package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the Audience Network native ad view; the stand-in never has an ad to show. */
public class NativeAdScrollView extends FrameLayout {
    /**
     * Every argument is ignored, so the view stays empty, while the SDK's view shows the manager's
     * ads.
     */
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }
}
