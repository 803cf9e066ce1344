/*
 * Runs the Launch test from main through JUnit, prints each failure's trace and exits with 0 only
 * on success. Launch starts StubServer and opens the manifest's launcher activity. It then pumps
 * the main looper for three seconds so asynchronous loading lands. Finally it measures, lays out
 * and draws the decor view into a 720 by 1280 bitmap, saved as target/start-screen.png.
 */
package com.briroto.minnie.mouse.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start command (see README): Robolectric hosts the app. It creates MyApplication from the
 * manifest, launches the manifest's launcher activity with the stand-in server running, lays the
 * window out at a phone size and saves a PNG of it under target/.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * w360dp-h640dp at xhdpi (2x) is 720 by 1280 pixels, the bitmap size used below; NATIVE
     * graphics makes Canvas drawing produce real pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void start() throws Exception {
            StubServer.start();
            android.content.Context app = RuntimeEnvironment.getApplication();
            // The intent comes from the manifest's launcher entry; if there is none, launch is
            // null and getComponent throws.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup drives create, start, postCreate, resume and visible in that order.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // lets the home's idea list arrive from the stand-in server and its logos load
            TestSupport.settle(3000);
            View root = activity.getWindow().getDecorView();
            int width = 720, height = 1280;
            // EXACTLY specs force the decor view to the bitmap's size, so draw covers the whole
            // image.
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // Relative to the working directory; nothing here creates target/, so it must exist or
            // the stream throws.
            File png = new File("target/start-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + app.getClass().getSimpleName() + " and "
                    + launcher.getSimpleName() + "; screen saved to " + png);
        }
    }
}
