package com.facebook.ads;

/** Stand-in for the Audience Network banner sizes callers pick from. */
public final class f {
    /** Banner 50 dp high. */
    public static final f c = new f();

    private f() {
    }
}
