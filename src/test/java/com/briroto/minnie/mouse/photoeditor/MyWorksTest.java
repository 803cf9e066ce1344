/*
 * Checks the saved-works gallery, its full-size viewer, and sharing. saveWorks writes coloured
 * pictures with staggered modification times, so the expected order and each expected centre pixel
 * are known in advance. tag and shown then read which file a thumbnail holds and what colour it
 * shows. My Works pages nine thumbnails at a time, newest first. The viewer steps between works,
 * deletes the shown one and reports back to My Works so that the grid reloads. The share helpers
 * check which app buttons appear and which intent a tap sends.
 */
package com.briroto.minnie.mouse.photoeditor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.minnie.mouse.photoeditor.Activity.*;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.model.FrameItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Files in the order saveWorks wrote them, so works.get(i) is the i-th newest and its picture
     * has color(i).
     */
    private final List<File> works = new ArrayList<>();
    private MyWorksActivity myWorks;
    private ImageViewsActivity viewer;
    private IntentForResult viewerStart;

    @Before
    public void setUp() {
        TestSupport.resetAppFolder();
        TestSupport.grantStorage();
    }

    /**
     * Opaque colour per index, with red growing 40 a step and blue falling 15. For example, i=0
     * gives 0xFF0000C8 and i=1 gives red 40, blue 185. For i=9 the red term is 360, whose high bit
     * lands in the alpha byte that is already 0xFF, leaving red 0x68 with blue 65.
     */
    private static int color(int i) {
        return 0xFF000000 | (i * 40 << 16) | (200 - i * 15);
    }

    /** Saves n works of distinct colours into the app folder, work 0 the newest. */
    private void saveWorks(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            File work = TestSupport.writePicture(new File(ShareUtils.appFolderPath, "w" + i + ".png"), color(i));
            // Each later file is one minute older, so newest-first sorting puts work 0 first and
            // work n-1 last.
            work.setLastModified(System.currentTimeMillis() - i * 60000L);
            works.add(work);
        }
    }

    /**
     * Reads the FrameItem a thumbnail carries as its tag; an empty slot has no tag and yields
     * null.
     */
    private static String tag(Activity screen, int id) {
        FrameItem item = (FrameItem) screen.findViewById(id).getTag();
        return item == null ? null : item.imagePath;
    }

    /**
     * Samples the centre pixel, because each test picture is filled with one colour and that
     * single value identifies the work.
     */
    private static int shown(Activity screen, int id) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        TestSupport.settle(300);
    }

    /**
     * Opens My Works the way a user does, from the home button, and checks the request code home
     * uses for it.
     */
    private MyWorksActivity openFromHome() {
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.imgSavedPhoto).performClick();
        IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AppConstants.REQUEST_MY_WORKS, open.requestCode);
        MyWorksActivity screen = Robolectric.buildActivity(MyWorksActivity.class, open.intent).setup().get();
        TestSupport.settle(300);
        return screen;
    }

    @Test
    public void myWorksShowsEmptyLabelThenPagesNineAtATime() throws Exception {
        TextView empty = openFromHome().findViewById(R.id.imgNoMedia);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.no_download), empty.getText().toString());

        // With ten works, the first page holds works 0 through 8, so slot image09 holds work 8.
        saveWorks(10);
        MyWorksActivity screen = openFromHome();
        assertEquals(View.GONE, screen.findViewById(R.id.imgNoMedia).getVisibility());
        assertEquals(works.get(8).getPath(), tag(screen, R.id.image09));
        assertEquals(color(0), shown(screen, R.id.image01));
        tap(screen, R.id.frm_next);
        // The first tap moves to the second page, which holds only work 9. The second tap, past
        // the last page, leaves it there, so image01 is work 9 and image02 is empty.
        tap(screen, R.id.frm_next);
        assertEquals(works.get(9).getPath(), tag(screen, R.id.image01));
        assertEquals(color(9), shown(screen, R.id.image01));
        assertNull(tag(screen, R.id.image02));
        // Going back restores the first page, where slot image02 is work 1 again.
        tap(screen, R.id.frm_previous);
        assertEquals(works.get(1).getPath(), tag(screen, R.id.image02));
    }

    /** Saves n works, opens My Works and taps the thumbnail. */
    private void openViewer(int n, int thumbnail) throws Exception {
        saveWorks(n);
        myWorks = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        TestSupport.settle(300);
        myWorks.findViewById(thumbnail).performClick();
        viewerStart = shadowOf(myWorks).getNextStartedActivityForResult();
        // The viewer is started for result with request code 555, which receiveResult below
        // reuses.
        assertEquals(555, viewerStart.requestCode);
        viewer = Robolectric.buildActivity(ImageViewsActivity.class, viewerStart.intent).setup().get();
        TestSupport.settle(300);
    }

    @Test
    public void viewerStepsThroughWorksAndDeletesTheShownOne() throws Exception {
        openViewer(3, R.id.image02);
        assertEquals(color(1), shown(viewer, R.id.imgFullPhoto));
        // Starting at work 1 of three: next, next ends and stays on work 2; previous, previous,
        // previous ends and stays on work 0; next returns to work 1. Download then deletes work 1
        // and shows work 0, so each step shows the colour listed in then.
        int[] taps = {R.id.frm_next, R.id.frm_next, R.id.frm_previous, R.id.frm_previous, R.id.frm_previous,
                R.id.frm_next, R.id.frmDownload};
        int[] then = {2, 2, 1, 0, 0, 1, 0};
        for (int i = 0; i < taps.length; i++) {
            tap(viewer, taps[i]);
            assertEquals(color(then[i]), shown(viewer, R.id.imgFullPhoto));
        }
        assertFalse(works.get(1).exists());
        // Feeding RESULT_OK back makes My Works reload. The remaining works 0 and 2 now fill slots
        // one and two, and slot three is empty.
        shadowOf(myWorks).receiveResult(viewerStart.intent, Activity.RESULT_OK, null);
        TestSupport.settle(300);
        assertEquals(works.get(2).getPath(), tag(myWorks, R.id.image02));
        assertNull(tag(myWorks, R.id.image03));
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Only the given app's button shows beside the chooser; returns what a tap on tapped sends. */
    private Intent share(View root, Activity screen, int visible, int tapped) {
        int[] apps = {R.id.share_facebook, R.id.share_whatup, R.id.share_instagram, R.id.share_gplus,
                R.id.share_twitter, R.id.share_other};
        for (int id : apps) {
            boolean shows = id == visible || id == R.id.share_other;
            assertEquals(shows ? View.VISIBLE : View.GONE, root.findViewById(id).getVisibility());
        }
        root.findViewById(tapped).performClick();
        IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AppConstants.REQUEST_EXTERNAL_APP, sent.requestCode);
        return sent.intent;
    }

    private void assertSends(Intent send, File file) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream must be a content Uri from the app's FileProvider, whose authority is the
        // package name plus ".provider", not a file Uri.
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", file),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    @Config(shadows = MediaScannerShadow.class)
    public void viewerSharesToInstalledAppsAndSetsWallpaper() throws Exception {
        install("com.whatsapp");
        openViewer(2, R.id.image02);
        tap(viewer, R.id.frmShare);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Intent sent = share(dialog.getWindow().getDecorView(), viewer, R.id.share_whatup, R.id.share_whatup);
        assertFalse(dialog.isShowing());
        assertEquals("com.whatsapp", sent.getPackage());
        assertSends(sent, works.get(1));

        tap(viewer, R.id.frmSetAsWallpaper);
        // The wallpaper tap starts a chooser wrapping ACTION_ATTACH_DATA. Its data is the plain
        // file Uri because MediaScannerShadow reports file Uris for scanned paths.
        Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(works.get(1)), attach.getData());
    }

    @Test
    public void savedEditOffersInstalledAppsAndChooser() throws Exception {
        install("com.instagram.android");
        saveWorks(1);
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class,
                new Intent(app, MagicActivity.class).putExtra("image_uri", works.get(0).getPath())).setup().get();
        TestSupport.settle(500);
        tap(magic, R.id.img_save);
        Intent open = shadowOf(magic).getNextStartedActivity();
        assertEquals(SharePhoto.class.getName(), open.getComponent().getClassName());
        SharePhoto screen = Robolectric.buildActivity(SharePhoto.class, open).setup().get();
        Intent chooser = share(screen.getWindow().getDecorView(), screen, R.id.share_instagram, R.id.share_other);
        // The saved edit's path comes from the image_uri extra that SharePhoto was opened with,
        // not from the original work.
        assertSends(chooser.getParcelableExtra(Intent.EXTRA_INTENT), new File(open.getStringExtra("image_uri")));
    }
}
