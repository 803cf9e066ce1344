package com.facebook.ads;

/** Stand-in for the Audience Network ad type that listeners receive (the SDK is not served here). */
public interface Ad {
}
