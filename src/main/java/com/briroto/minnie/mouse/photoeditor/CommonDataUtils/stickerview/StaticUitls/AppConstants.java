/*
 * Holds only values. The request codes are compared in result callbacks, and the keys index the
 * single preferences file that AppUtils reads and writes.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls;

/**
 * Request codes and preference keys shared by the screens. Every code and every key is distinct.
 */
public class AppConstants {

    /** Storage-permission requests; SplashActivity resumes the matching action once granted. */
    public static final int REQUEST_MY_WORKS = 1001;
    public static final int REQUEST_GALLERY = 1002;
    public static final int REQUEST_CAMERA = 1003;
    public static final int REQUEST_IDEAS = 1004;
    /** Storage-permission requests of the editing screens, which only ask and drop the tap. */
    public static final int REQUEST_STORAGE_PERMISSION = 1005;
    /**
     * Codes are only compared for equality; their size carries no meaning.
     */
    public static final int PERMISSION_ALL = 1006;
    public static final int STORAGE_PERMISSION = 1007;
    public static final int STORAGE_PERMISSION_REQUEST = 1008;
    /** Share, store and more-apps screens started by ShareUtils; SplashActivity checks the network on return. */
    public static final int REQUEST_EXTERNAL_APP = 111;

    /** Set by the config broadcast; ads are on until it says otherwise. */
    public static final String PREF_ADS_ENABLED = "ads_enabled";
    public static final String PREF_SERVICE_BLOCKED = "service_blocked";
    /** Purchase states. Nothing in the app sets them, so they stay false. */
    public static final String PREF_PREMIUM_USER = "premium_user";
    public static final String PREF_AD_FREE = "ad_free";
    /** 1 for Google banners, 2 for Facebook banners. */
    public static final String PREF_BANNER_PROVIDER = "banner_ad_provider";
    /**
     * These counters are ints that start at 0 when absent; AppUtils.increase adds one at a time.
     */
    public static final String PREF_NAVIGATION_COUNT = "navigation_count";
    public static final String PREF_ROTATE_COUNT = "rotate_count";
    public static final String PREF_INTERSTITIAL_COUNT = "interstitial_count";
    /**
     * Holds the interstitial count's day as yyyy-MM-dd; the empty default never matches today, so
     * the first check resets the count.
     */
    public static final String PREF_INTERSTITIAL_DATE = "interstitial_date";
    public static final String PREF_CLICK_COUNT = "click_count";
    /**
     * Written through AppUtils.updateStorageFlag.
     */
    public static final String PREF_STORAGE_FLAG = "storage_flag";
}
