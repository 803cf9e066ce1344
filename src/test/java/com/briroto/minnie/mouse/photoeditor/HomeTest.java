/*
 * Robolectric tests that drive the home screen (SplashActivity) as a user would, then check the
 * intents it starts, the preferences it writes, the dialogs and toasts it shows and the shared
 * banner it handles. Each test builds a fresh activity with home() or its own controller. The
 * helpers pick, editorPath, menuItem, tap and config wrap a click and then read the result off the
 * shadow's queue of started activities, oldest first. Steps inside one test build on each other
 * through app preferences, the image loader's disk cache and the application object, so their
 * order matters.
 */
package com.briroto.minnie.mouse.photoeditor;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.net.*;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;

import com.briroto.minnie.mouse.photoeditor.Activity.*;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.*;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built from the package name. Sharing and rating are expected to produce exactly this store
     * page.
     */
    private final String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
    /**
     * Only a prefix, so the tests compare with startsWith and leave the rest of the developer page
     * address unchecked.
     */
    private final String moreApps = "https://play.google.com/store/apps/developer";

    /**
     * setup() takes the activity through create, start, resume and visible. Each call makes a new
     * instance, so calling it twice runs startup twice against the same preferences.
     */
    private static SplashActivity home() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Formats with the app's own formatter and pattern so the result compares equal to stored
     * strings. For example, daysAgo(0) is today's date, which a refresh is expected to store.
     */
    private static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return AppUtils.formatDate(day.getTimeInMillis(), "dd-MM-yyyy");
    }

    @Test
    public void startKeepsScreenInfoRefreshesCachesAfterAWeekAndClearsStorageFlag() throws Exception {
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        // save writes into this directory, so it is created first.
        cache.getDirectory().mkdirs();
        // Seeds one cache entry so that clearing the cache can be observed.
        cache.save("file:///a.png", new ByteArrayInputStream(new byte[]{1}), null);
        // Seven days back is the case that must keep the cache and leave the storage flag true.
        AppUtils.saveString(app, "last_user_update", daysAgo(7));
        home();
        assertTrue(cache.get("file:///a.png").exists());
        assertTrue(AppUtils.getBoolean(app, AppConstants.PREF_STORAGE_FLAG, false));

        // Eight days back must refresh. Storage is granted so that the cache can be cleared and
        // the stamp rewritten.
        AppUtils.saveString(app, "last_user_update", daysAgo(8));
        TestSupport.grantStorage();
        home();
        assertFalse(cache.get("file:///a.png").exists());
        assertEquals(daysAgo(0), AppUtils.getString(app, "last_user_update", ""));
        assertFalse(AppUtils.getBoolean(app, AppConstants.PREF_STORAGE_FLAG, true));
        // The screen info starts with a space and holds width, height and density, for example "
        // (320 X 470 Dpi-160)".
        assertTrue(AppUtils.getString(app, "screen_information", "").matches(" \\(\\d+ X \\d+ Dpi-\\d+\\)"));
    }

    /** Taps Start, then the pick dialog's row; returns what that started for a result. */
    private static IntentForResult pick(SplashActivity home, int row) {
        home.findViewById(R.id.imgStart).performClick();
        // The row id chooses the image source in the dialog that Start just opened.
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /**
     * Delivers RESULT_OK for the request, checks that the editor opens next, and returns the image
     * path passed to it. The camera case passes null data because the shot was written to the
     * output Uri.
     */
    private static String editorPath(SplashActivity home, IntentForResult request, Intent result) {
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(Edit_photo.class.getName(), edit.getComponent().getClassName());
        return edit.getStringExtra("image_uri");
    }

    @Test
    public void cameraAsksForStorageThenResumesAndOpensEditorWithTheShot() throws Exception {
        // Empties the app folder so files left by other tests cannot be mistaken for the shot.
        TestSupport.resetAppFolder();
        // Public folders lie inside external storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Declares a camera so the camera row leads to a capture.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SplashActivity home = home();
        pick(home, R.id.ll_select_from_camera);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // With storage not yet granted, choosing the camera asks for permission under
        // REQUEST_CAMERA instead of starting the camera.
        assertEquals(AppConstants.REQUEST_CAMERA, asked.requestCode);

        TestSupport.grantStorage();
        // Two zeros mean PERMISSION_GRANTED for both requested permissions. The app is expected to
        // resume and launch the capture.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(191, camera.requestCode);
        // Acts as the camera: an 8 by 8 PNG is written to the output Uri the app supplied.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A width of 8 shows that the editor got the exact file that was written.
        assertEquals(8, BitmapFactory.decodeFile(editorPath(home, camera, null)).getWidth());

        // A later gallery pick whose Uri gives no path does not reopen the shot.
        IntentForResult gallery = pick(home, R.id.ll_select_from_gallery);
        // Cleared so that the null check below sees only what the gallery result starts.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertNull(shadowOf(home).getNextStartedActivity());
        // Instead of opening the editor, the app shows a dialog carrying this message.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.Picture_not_exist_in_memory_card), message.getText().toString());
    }

    /**
     * Depth first: children are searched before the view itself, and the first ListView found is
     * returned. The instanceof test in the loop condition makes leaf views skip the loop, so a
     * leaf that isn't a ListView gives null.
     */
    private static ListView findList(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /**
     * The popup menu opens in its own window, outside the activity's view tree. So after idling to
     * let it show, the window manager's private mViews list is read and the last window, the
     * newest popup, is searched for its list.
     */
    private static Intent menuItem(SplashActivity home, int position) {
        home.findViewById(R.id.imgMenu).performClick();
        ShadowLooper.idleMainLooper();
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        findList(windows.get(windows.size() - 1)).performItemClick(null, position, 0);
        // A second idle lets the item click handler run before the started activity is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void menuSharesRatesAndShowsMoreApps() {
        SplashActivity home = home();
        Intent share = menuItem(home, 0);
        // Position 0 shares through a chooser whose wrapped intent carries the store link as its
        // text.
        assertEquals(store, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // Position 1 rates through a market Uri, and position 2 opens the developer page.
        assertEquals("market://details?id=" + app.getPackageName(), menuItem(home, 1).getDataString());
        assertTrue(menuItem(home, 2).getDataString().startsWith(moreApps));
    }

    /** Taps the view; returns what it started for a result (taken off both lists). */
    private static Intent tap(SplashActivity home, int id) {
        home.findViewById(id).performClick();
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertSame(started.intent, shadowOf(home).getNextStartedActivity());
        // The request code must be REQUEST_EXTERNAL_APP, because
        // returnFromStoreLoadsSharedBannerThatHomeReleases returns through this same request.
        assertEquals(AppConstants.REQUEST_EXTERNAL_APP, started.requestCode);
        return started.intent;
    }

    @Test
    public void xmlHandlersOpenStoreOnlineAndToastOffline() {
        SplashActivity home = home();
        int[] handlers = {R.id.img_more_app, R.id.img_rate_us, R.id.tvShareApp};
        assertTrue(tap(home, handlers[0]).getDataString().startsWith(moreApps));
        assertEquals(store, tap(home, handlers[1]).getDataString());
        Intent share = tap(home, handlers[2]).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));

        // With no active network, the handlers must treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Toast kept = null;
        for (int id : handlers) {
            home.findViewById(id).performClick();
            // Offline, each handler starts nothing and only shows the connection toast.
            assertNull(shadowOf(home).getNextStartedActivity());
            assertEquals(app.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
            // The first toast is kept. Every later toast must be that same Toast object, reused
            // rather than created anew.
            kept = kept == null ? ShadowToast.getLatestToast() : kept;
            assertSame(kept, ShadowToast.getLatestToast());
        }
        // This message is 42 characters long. It must still reuse the kept toast, whose duration
        // then reads LENGTH_LONG.
        AppUtils.showToast(home, "A message longer than forty characters....");
        assertSame(kept, ShadowToast.getLatestToast());
        assertEquals(Toast.LENGTH_LONG, kept.getDuration());
    }

    @Test
    public void returnFromStoreLoadsSharedBannerThatHomeReleases() {
        // The controller is kept so the lifecycle can later be driven through to destroy.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity home = controller.get();
        MyApplication application = (MyApplication) app;
        // Returns from the store through tap's request with RESULT_CANCELED and no data, as a user
        // backing out would.
        shadowOf(home).receiveResult(tap(home, R.id.img_rate_us), Activity.RESULT_CANCELED, null);
        // Right after the return no banner exists yet, because loading is deferred.
        assertFalse(application.hasAdView());
        // Moving the main clock 2 seconds lets the deferred load run. The application's adView is
        // then the one home is given, and reload_ad_view is set.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertSame(application.adView, AdViewUtils.getAdView(home));
        assertTrue(AppUtils.getBoolean(app, "reload_ad_view", false));
        // Destroying home must release the banner held by the application.
        controller.pause().stop().destroy();
        assertFalse(application.hasAdView());
    }

    /** Sends the config broadcast; returns the alert showing afterwards, with its message checked. */
    private static AlertDialog config(Activity screen, String json, String message) {
        String pkg = screen.getPackageName();
        // Both the action and the extra name are prefixed with the package name.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(
                new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA", json));
        // Local broadcasts are delivered on the main looper, so it is idled before the dialog is
        // read.
        ShadowLooper.idleMainLooper();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The alert must not be cancelable, so a config notice can't be dismissed by back or an
        // outside tap.
        assertFalse(shadowOf(alert).isCancelable());
        return alert;
    }

    /**
     * Clicks the positive button, then idles so that work posted by its handler runs.
     */
    private static void ok(AlertDialog alert) {
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void configBroadcastSetsAdsAndServiceAndShowsNewerNotice() throws Exception {
        // A real picture file is needed because MagicActivity is opened with its path.
        File photo = TestSupport.writePicture(new File(app.getCacheDir(), "magic.png"), 0xFF336699);
        // The broadcast goes to MagicActivity rather than home, so config handling must work on
        // this screen too.
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class,
                new Intent(app, MagicActivity.class).putExtra("image_uri", photo.getPath())).setup().get();
        // The payloads use unquoted keys and single quotes, so these tests pass only if the app's
        // parser accepts that form. This one turns ads off, leaves service unblocked and shows the
        // notice "New".
        AlertDialog notice = config(magic, "{status:1,showAds:0,notice:{type:2,versionCode:2,message:'New'}}", "New");
        assertFalse(AppUtils.isAdEnabled(app));
        assertFalse(AppUtils.getBoolean(app, AppConstants.PREF_SERVICE_BLOCKED, true));
        ok(notice);
        // OK on the notice opens the store page.
        assertEquals(store, shadowOf(magic).getNextStartedActivity().getDataString());

        // The latest dialog still reads "New", so the "Old" notice is not shown. showAds:1 turns
        // ads back on.
        config(magic, "{status:2,showAds:1,notice:{type:1,versionCode:1,message:'Old'}}", "New");
        assertTrue(AppUtils.isAdEnabled(app));

        // Status 3 shows the no-service alert. OK on it blocks the service and finishes the
        // activity.
        ok(config(magic, "{status:3}", app.getString(R.string.no_service_available)));
        assertTrue(AppUtils.getBoolean(app, AppConstants.PREF_SERVICE_BLOCKED, false));
        assertTrue(magic.isFinishing());
    }
}
