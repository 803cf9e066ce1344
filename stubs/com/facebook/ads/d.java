package com.facebook.ads;

/** Stand-in for the Audience Network banner listener. */
public interface d {
    /** The ad loaded. */
    void a(a_2 ad);

    /** The load failed. */
    void a(a_2 ad, c error);

    /** The ad was clicked. */
    void b(a_2 ad);

    /** An impression was logged. */
    void c(a_2 ad);
}
