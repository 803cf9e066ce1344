/*
 * Builds and starts the app's outgoing intents. Picture shares go through imageIntent, which turns
 * a file path into a URI the receiving app may read; store links go through openLink. Every public
 * method starts its screen with startActivityForResult under the same request code, so the calling
 * activity's onActivityResult sees each return the same way.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.briroto.minnie.mouse.photoeditor.R;

import java.io.File;

/**
 * Sharing and store links. Every screen is started for result AppConstants.REQUEST_EXTERNAL_APP,
 * so the caller learns when the user comes back.
 */
public class ShareUtils {

    /** The app's folder under external storage (pictures, downloads, sticker packs); ends in "/". */
    public static String appFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Photo Editor/";

    /** Test device ids for ad requests. */
    public static final String TEST_DEVICE_ONE = "YOUR_TEST_DEVICE_ID_1";
    public static final String TEST_DEVICE_TWO = "YOUR_TEST_DEVICE_ID_2";
    public static final String TEST_DEVICE_THREE = "YOUR_TEST_DEVICE_ID_3";
    public static final String TEST_DEVICE_PRIMARY = "YOUR_TEST_DEVICE_ID_4";
    public static final String TEST_DEVICE_SECONDARY = "YOUR_TEST_DEVICE_ID_5";
    public static final String TEST_DEVICE_TERTIARY = "YOUR_TEST_DEVICE_ID_6";

    /**
     * The app's package name is appended to this to form its store page address, in both shareApp
     * and rateApp.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String MORE_APPS_URL = "https://play.google.com/store/apps/developer?id=YOUR_DEVELOPER_NAME";

    /** Sends the picture at path straight to the app packageName. */
    public static void shareWithPackage(Activity activity, String path, String subject, String packageName) {
        // Setting the package skips the chooser, so the named app must be installed or starting
        // the intent fails.
        Intent intent = imageIntent(activity, path, subject);
        intent.setPackage(packageName);
        activity.startActivityForResult(intent, AppConstants.REQUEST_EXTERNAL_APP);
    }

    /** Lets the user pick the app that receives the picture at path. */
    public static void shareWithChooser(Activity activity, String path, String title) {
        activity.startActivityForResult(Intent.createChooser(imageIntent(activity, path, title), title),
                AppConstants.REQUEST_EXTERNAL_APP);
    }

    private static Intent imageIntent(Context context, String path, String subject) {
        File file = new File(path);
        // From API 24 a file URI may not be handed to another app, so a FileProvider content URI
        // is made instead. Its authority, the package name plus ".provider", has to match a
        // provider the app declares.
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Grants the receiving app temporary read access to the content URI; without it the
        // receiver cannot open the picture.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Shares the app's store link as text. */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, STORE_URL + activity.getPackageName());
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.app_name)),
                AppConstants.REQUEST_EXTERNAL_APP);
    }

    /** Opens the app's store page. */
    public static void rateApp(Activity activity) {
        openLink(activity, STORE_URL + activity.getPackageName());
    }

    /** Opens the maker's page of apps in the store. */
    public static void showMoreApps(Activity activity) {
        openLink(activity, MORE_APPS_URL);
    }

    private static void openLink(Activity activity, String url) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                AppConstants.REQUEST_EXTERNAL_APP);
    }
}
