package com.facebook.ads;

/** Stand-in for the Audience Network native ad view's templates. */
public class NativeAdView {
    /** Template heights. */
    public enum Type {
        /**
         * Only HEIGHT_120 exists here; the SDK has further template heights.
         */
        HEIGHT_120
    }
}
