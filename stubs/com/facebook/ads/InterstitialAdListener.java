package com.facebook.ads;

/** Stand-in for the Audience Network interstitial listener. */
public interface InterstitialAdListener extends AdListener {
    /** The shown ad was displayed. */
    void onInterstitialDisplayed(Ad ad);

    /** The shown ad was dismissed. */
    void onInterstitialDismissed(Ad ad);
}
