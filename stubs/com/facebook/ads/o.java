package com.facebook.ads;

/** Stand-in for the Audience Network native ad view's templates. */
public class o {
    /** Template heights. */
    public enum a {
        HEIGHT_120
    }
}
