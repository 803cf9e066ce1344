/*
 * Gson fills these public fields by their JSON names. A field missing from the JSON keeps 0 or
 * null, so a missing showAds reads as ads off.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.response;

/**
 * The app configuration sent with the update broadcast, read with Gson:
 * {"status":1,"showAds":1,"notice":{"type":1,"versionCode":2,"message":"..."}}.
 */
public class ConfigResponse {
    /** 1 or 2: service on; 3: service blocked. */
    public int status;
    /** 1 turns ads on, anything else off. */
    public int showAds;
    /**
     * Null when the JSON has no notice.
     */
    public Notice notice;

    public static class Notice {
        /** 1: optional update, 2: required update. */
        public int type;
        /** Shown only when newer than the installed version. */
        public int versionCode;
        public String message;
    }
}
