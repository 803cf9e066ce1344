package com.facebook.ads;

/** Stand-in for the Audience Network interstitial listener. */
public interface i extends d {
    /** The shown ad was displayed. */
    void d(a_2 ad);

    /** The shown ad was dismissed. */
    void e(a_2 ad);
}
