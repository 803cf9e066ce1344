/*
 * Steps the Robolectric tests share: starting StubServer, granting storage and camera permissions,
 * writing one-colour PNGs, pointing the app's cached folder path at the current test's storage,
 * and pumping the main looper. settle and settleUntil idle the looper from the test thread in 20
 * ms steps, which gives background threads time to post their results.
 */
package com.briroto.minnie.mouse.photoeditor;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the stand-in server, storage permission, and waiting for work. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void startServer() {
        StubServer.start();
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Writes a small PNG of one colour to file, creating its folders; returns the file. */
    public static File writePicture(File file, int color) throws IOException {
        // file must have a parent, else getParentFile is null; if mkdirs fails, the stream below
        // throws.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Points ShareUtils.appFolderPath, fixed when the class first loads, at this test's external
     * storage (Robolectric gives each test its own), as a new process would; FileProvider's roots,
     * also cached once, are dropped too.
     */
    public static void resetAppFolder() {
        com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.ShareUtils.appFolderPath =
                android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Photo Editor/";
        // Cleared so FileProvider rebuilds its roots from the new storage on its next use.
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(
                android.support.v4.content.FileProvider.class, "sCache").clear();
    }

    /** Like settle, but stops as soon as done holds (at most millis); returns whether it holds. */
    public static boolean settleUntil(long millis, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        // done is tested first, so a condition that already holds returns at once without idling.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(20);
        }
        // Tested once more, so a condition met during the last settle still counts.
        return done.getAsBoolean();
    }

    /** Runs the main looper while background work (AsyncTask, Volley, image loaders) finishes. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // With millis 0 or less the loop is skipped and only the final idle runs.
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and returns early, skipping the final idle.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Runs work posted during the last sleep.
        ShadowLooper.idleMainLooper();
    }
}
