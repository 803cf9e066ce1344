package com.google.android.gms.ads;

/** Stand-in for a Google Mobile Ads request; the stand-in ads ignore what it holds. */
public final class AdRequest {
    private AdRequest() {
    }

    /** Builds a request. */
    public static final class Builder {
        /** Adds a test device id. */
        public Builder addTestDevice(String deviceId) {
            // The id is dropped; in the SDK it marks that device as a test device for the request.
            return this;
        }

        /** Returns the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
