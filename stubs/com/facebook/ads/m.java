package com.facebook.ads;

/** Stand-in for the Audience Network native ad base; holds the media cache choices. */
public class m {
    /** What a native ad load caches. */
    public enum b {
        /** Everything. */
        e
    }
}
