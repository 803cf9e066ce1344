package com.facebook.ads;

/** Stand-in for an Audience Network load error. */
public class c {
    private final String message;

    c(String message) {
        this.message = message;
    }

    /** The error message. */
    public String b() {
        return message;
    }
}
