/*
 * Checks the launch wiring from the manifest in one test: the application class is MyApplication,
 * the launcher intent targets SplashActivity, every listed home view exists, and the home recycler
 * shows three items. The stub server is started before home is built.
 */
package com.briroto.minnie.mouse.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.briroto.minnie.mouse.photoeditor.Activity.MyApplication;
import com.briroto.minnie.mouse.photoeditor.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherFromManifestStartsHomeWithItsViews() throws Exception {
        // Started before home is built.
        TestSupport.startServer();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // Home is built from the launcher intent itself rather than a hand-made one.
        Activity home = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        int[] bound = {R.id.imgMenu, R.id.img_lets_start, R.id.imgStart, R.id.imgWhatsDp,
                R.id.imgSavedPhoto, R.id.img_ideas, R.id.img_save_photo, R.id.img_more_app,
                R.id.img_rate_us, R.id.menu_logo, R.id.tvAdvertising, R.id.native_ad, R.id.adLayout};
        for (int id : bound) {
            // The view's resource entry name is the failure message, so a missing view is reported
            // by name.
            assertNotNull(home.getResources().getResourceEntryName(id), home.findViewById(id));
        }
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Waits 1.5 seconds so the recycler's items are in place before they are counted.
        TestSupport.settle(1500);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
