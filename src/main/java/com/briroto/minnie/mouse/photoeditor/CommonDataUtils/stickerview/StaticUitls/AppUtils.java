/*
 * Static helpers with no state of their own. Every setting lives in one SharedPreferences file
 * named after the package, so all screens read the same values whichever alias they call. The ad
 * counters build on these settings: callers bump a count and then ask whether an ad is due, and
 * refreshInterstitialState clears the interstitial count once per calendar day. The picture
 * helpers share ShareUtils.appFolderPath, where saveBitmap writes files and getSavedFrames lists
 * them back.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.briroto.minnie.mouse.photoeditor.Activity.MyApplication;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.model.FrameItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide helpers: stored settings, dates, ad gating, device checks and the saved pictures.
 * Several screens call the same job by different names; those names delegate to one method.
 */
public class AppUtils {

    /** A navigation, rotation or interstitial ad is due on every third request. */
    private static final int AD_EVERY = 3;

    /**
     * Private mode; every helper opens this same file, so a value saved under one alias is seen by
     * all the others.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    // ---- stored settings

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static String getPrefString(Context context, String key, String defValue) { return getString(context, key, defValue); }

    public static String getPreference(Context context, String key, String defValue) { return getString(context, key, defValue); }

    public static String getStringPreference(Context context, String key, String defValue) { return getString(context, key, defValue); }

    public static void saveString(Context context, String key, String value) {
        // apply writes to disk in the background but updates the in-memory copy at once, so a read
        // right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) { saveBoolean(context, key, value); }

    public static void setPreference(Context context, String key, boolean value) { saveBoolean(context, key, value); }

    public static int getInt(Context context, String key, int defValue) {
        // Each key must keep one type, because SharedPreferences throws ClassCastException when a
        // key stored as a String is read as an int.
        return prefs(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void savePreference(Context context, String key, int value) { saveInt(context, key, value); }

    public static void setPreference(Context context, String key, int value) { saveInt(context, key, value); }

    /** Whether storage access still has to be confirmed: set at start, cleared once permission is held. */
    public static void updateStorageFlag(Context context, boolean pending) {
        saveBoolean(context, AppConstants.PREF_STORAGE_FLAG, pending);
    }

    // ---- dates

    public static String formatDate(long millis, String pattern) {
        // Locale.US keeps digits and names ASCII whatever the device locale; the time zone is the
        // device's, so the same millis can fall on a different day elsewhere.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** Rewrites date from one pattern to another; a date that does not parse is returned as it is. */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // parse reads from the start and may stop early, so text after a valid date is
            // ignored; a fresh formatter per call shares nothing between threads.
            return new SimpleDateFormat(toPattern, Locale.US)
                    .format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (ParseException e) {
            LogUtils.logException(e);
            return date;
        }
    }

    /** Whole days from one yyyy-MM-dd date to another; 0 when either does not parse. */
    public static int getDayDifference(String fromDate, String toDate) {
        // Both dates are read as local midnight, so the difference is a whole number of days give
        // or take an hour.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            // A date and the date three days later give 3; swapped, they give -3.
            long diff = format.parse(toDate).getTime() - format.parse(fromDate).getTime();
            // Rounded, so a day shortened or lengthened by a clock change still counts as one.
            return (int) Math.round(diff / 86400000.0);
        } catch (ParseException e) {
            LogUtils.logException(e);
            return 0;
        }
    }

    // ---- ad gating

    public static boolean isAdEnabled(Context context) {
        // On by default, so every ads check passes until the flag is stored as false.
        return getBoolean(context, AppConstants.PREF_ADS_ENABLED, true);
    }

    /**
     * This alias and the three after it all answer the same stored flag.
     */
    public static boolean shouldShowAd(Context context) { return isAdEnabled(context); }

    public static boolean shouldShowAds(Context context) { return isAdEnabled(context); }

    public static boolean canShowAds(Context context) { return isAdEnabled(context); }

    public static boolean shouldLoadAds(Context context) { return isAdEnabled(context); }

    public static boolean isPremiumUser(Context context) {
        return getBoolean(context, AppConstants.PREF_PREMIUM_USER, false);
    }

    public static boolean isAdFree(Context context) {
        return getBoolean(context, AppConstants.PREF_AD_FREE, false);
    }

    /** 1 for Google, 2 for Facebook; Google unless stored otherwise. */
    public static int getBannerAdProvider(Context context) {
        // Any other stored number comes back as it is.
        return getInt(context, AppConstants.PREF_BANNER_PROVIDER, 1);
    }

    private static void increase(Context context, String key) {
        // Reads, adds one and saves; a missing key counts from 0, so the first call stores 1.
        saveInt(context, key, getInt(context, key, 0) + 1);
    }

    public static void increaseNavigationCount(Context context) {
        increase(context, AppConstants.PREF_NAVIGATION_COUNT);
    }

    /** Due once three navigations have been counted since the last reset. */
    public static boolean canShowNavigationAd(Context context) {
        // Unlike the rotate and interstitial checks, this stays true at 3, 4, 5 and beyond until
        // resetNavigationCount sets the count back to 0.
        return getInt(context, AppConstants.PREF_NAVIGATION_COUNT, 0) >= AD_EVERY;
    }

    public static void resetNavigationCount(Context context) {
        saveInt(context, AppConstants.PREF_NAVIGATION_COUNT, 0);
    }

    public static void increaseRotateCount(Context context) {
        // Nothing here resets the rotate count, so it only grows, and each multiple of three is
        // due.
        increase(context, AppConstants.PREF_ROTATE_COUNT);
    }

    /** Due on every third counted rotation. */
    public static boolean canShowRotateAd(Context context) {
        return isDue(context, AppConstants.PREF_ROTATE_COUNT);
    }

    /** Starts the interstitial count again on the first request of each day. */
    public static void refreshInterstitialState(Context context) {
        // The date is compared as yyyy-MM-dd in the device time zone, so the count restarts at
        // local midnight; the very first call stores today and 0.
        String today = formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        if (!today.equals(getString(context, AppConstants.PREF_INTERSTITIAL_DATE, ""))) {
            saveString(context, AppConstants.PREF_INTERSTITIAL_DATE, today);
            saveInt(context, AppConstants.PREF_INTERSTITIAL_COUNT, 0);
        }
    }

    /**
     * Call refreshInterstitialState first, or a count from an earlier day carries into today's
     * check.
     */
    public static void increaseInterstitialCount(Context context) {
        increase(context, AppConstants.PREF_INTERSTITIAL_COUNT);
    }

    /** Due on every third counted request of the day. */
    public static boolean canShowInterstitial(Context context) {
        return isDue(context, AppConstants.PREF_INTERSTITIAL_COUNT);
    }

    private static boolean isDue(Context context, String countKey) {
        // Counts of 3, 6 and 9 give true, and 0, 1, 2 and 4 give false, so the ad is due only on
        // the request that reaches an exact multiple of three.
        int count = getInt(context, countKey, 0);
        return count > 0 && count % AD_EVERY == 0;
    }

    /** Counts one tap on a screen's buttons. */
    public static void recordClick(Context context) {
        // No method in this class reads the click count back.
        increase(context, AppConstants.PREF_CLICK_COUNT);
    }

    public static void handleClick(Context context) { recordClick(context); }

    public static void updateCounter(Context context) { recordClick(context); }

    // ---- device

    public static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo gives null when there is no default network, which counts as
        // offline, and a network that is still connecting also counts as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA means a back-facing camera, so a device with only a front camera reports
        // false.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // Flags 0 asks for the bare package record; the exception for an unknown name becomes the
        // answer false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException(e);
            return 0;
        }
    }

    /** Dialogs are built on the screen itself, so they take its AppCompat theme. */
    public static Context getDialogContext(Context context) {
        return context;
    }

    public static void showToast(Activity activity, String message) {
        ((MyApplication) activity.getApplication()).showToast(activity, message);
    }

    public static Typeface getTitleTypeface(Context context) {
        // context is unused; both typefaces are system sans-serif, so no font asset is needed.
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    public static Typeface getTextTypeface(Context context) {
        return Typeface.SANS_SERIF;
    }

    // ---- files and pictures

    /** The app folder without its trailing "/", created first when create is set. */
    public static String getAppFolderPath(Context context, boolean create) {
        // File drops the trailing slash, and the path is returned whether or not the folder could
        // be made.
        File folder = new File(ShareUtils.appFolderPath);
        if (create) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /** A new, not yet existing file in the public Pictures folder for the camera to write. */
    public static File createImageFile() {
        // The name has only second precision, as in IMG_yyyyMMdd_HHmmss.jpg, so two calls within
        // one second give the same File.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        return new File(folder, "IMG_" + formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".jpg");
    }

    /**
     * Writes bitmap into the app folder as name.format ("png" gives PNG, anything else JPEG) and
     * has it scanned. Returns the path, or null when it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name, int quality, String format) {
        // A name of temp with format jpg gives temp.jpg, which getSavedFrames leaves out.
        File file = new File(getAppFolderPath(context, true), name + "." + format);
        try {
            // FileOutputStream truncates an existing file of the same name, so a save replaces it;
            // the finally block closes the stream even when compress throws.
            OutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless and ignores quality; for JPEG, quality runs from 0 to 100.
                bitmap.compress("png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG
                        : Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtils.logException(e);
            return null;
        }
        // Reached only after a write without exceptions; a failed write returns null and triggers
        // no scan.
        notifyFileSaved(context, file);
        return file.getAbsolutePath();
    }

    /** What view shows, at its laid-out size; null before it has a size. */
    public static Bitmap getBitmapFromView(View view) {
        // Width and height are 0 before the first layout, and createBitmap throws on a zero size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 keeps transparent parts of the view transparent.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // draw paints the view and its children at the bitmap's origin, whatever the view's
        // position on screen.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap captureView(View view) { return getBitmapFromView(view); }

    /** Adds a new picture to the media store. */
    public static void notifyFileSaved(Context context, File file) {
        ((MyApplication) context.getApplicationContext()).scanMediaFile(file);
    }

    /** Deletes the picture and removes it from the media store. */
    public static void deleteImageFile(Context context, File file) {
        // refreshGallery runs whether or not delete removed the file.
        file.delete();
        ((MyApplication) context.getApplicationContext()).refreshGallery(file);
    }

    /**
     * The pictures (png, jpg) in the app folder, newest first, without the editors' working copy
     * ("temp", which Edit_photo and StikerEdit save there to hand on).
     */
    public static ArrayList<FrameItem> getSavedFrames() {
        ArrayList<FrameItem> items = new ArrayList<FrameItem>();
        // listFiles gives null when the folder does not exist yet, and the list is then empty.
        File[] files = new File(ShareUtils.appFolderPath).listFiles();
        if (files == null) {
            return items;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a reverses the order, so the newest file comes first;
                // Long.compare avoids the overflow a subtraction could hit.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            // Matching uses the lower-cased name, so Temp.PNG is left out and Photo.JPG is kept;
            // folders and other extensions are skipped.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isFile() && !name.startsWith("temp.")
                    && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                FrameItem item = new FrameItem();
                // Only the path is filled in; other FrameItem fields keep their defaults.
                item.imagePath = file.getAbsolutePath();
                items.add(item);
            }
        }
        return items;
    }

    public static ArrayList<FrameItem> loadSavedImages() { return getSavedFrames(); }
}
