/*
 * Only BANNER_HEIGHT_50 exists here; the SDK also offers taller banners and a rectangle.
 */
package com.facebook.ads;

/** Stand-in for the Audience Network banner sizes callers pick from. */
public final class AdSize {
    /** Banner 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
