/*
 * Sizes carry no width or height here, while the SDK's AdSize reports both.
 */
package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads banner sizes callers pick from. */
public final class AdSize {
    /** Standard banner. */
    public static final AdSize BANNER = new AdSize();
    /** Banner as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
