package com.facebook.ads;

/** Stand-in for an Audience Network load error. */
public class AdError {
    private final String message;

    /**
     * Holds only a message, while the SDK's AdError also carries an error code.
     */
    AdError(String message) {
        this.message = message;
    }

    /** The error message. */
    public String getErrorMessage() {
        return message;
    }
}
