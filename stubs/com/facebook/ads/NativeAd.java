package com.facebook.ads;

/** Stand-in for the Audience Network native ad; only its media cache choices are used. */
public class NativeAd {
    /** What a native ad load caches. */
    public enum MediaCacheFlag {
        /** Everything. */
        ALL
    }
}
