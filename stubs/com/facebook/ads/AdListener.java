package com.facebook.ads;

/** Stand-in for the Audience Network banner listener. */
public interface AdListener {
    /** The ad loaded. */
    void onAdLoaded(Ad ad);

    /** The load failed. */
    void onError(Ad ad, AdError error);

    /** The ad was clicked. */
    void onAdClicked(Ad ad);

    /** An impression was logged. */
    void onLoggingImpression(Ad ad);
}
