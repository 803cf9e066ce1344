/*
 * Robolectric tests for the Ideas flow: home's Ideas button and its storage check, the category
 * dialog, the paged ideaGrid of remote images, and the IdeaWall viewer with download, delete, set
 * as wallpaper, share, pinch zoom and ads. setUp starts the stub server that serves the images.
 * served() reads the same files from the directory named by the stub.data system property, so
 * downloads are compared byte for byte. openGrid drives home into the grid and openWall taps a
 * grid slot into the wall, and settleUntil polls until the async image loads land. The paging
 * checks expect 90 images, six per page over 15 pages, wrapping at both ends.
 */
package com.briroto.minnie.mouse.photoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.minnie.mouse.photoeditor.Activity.SplashActivity;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.briroto.minnie.mouse.photoeditor.Idea.IdeaWall;
import com.briroto.minnie.mouse.photoeditor.Idea.ideaGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric with MediaScannerShadow installed for media scanner calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerShadow.class)
public class IdeasTest {
    /**
     * The six image views of one grid page. pageShown needs a drawable in every one of them.
     */
    private static final int[] SLOT_IMAGES = {R.id.image01, R.id.image02, R.id.image03,
            R.id.image04, R.id.image05, R.id.image06};

    @Before
    public void setUp() {
        // Order matters: the stub server serves the images, storage is granted, and the app folder
        // is emptied so that downloaded() can only find files from this test.
        TestSupport.startServer();
        TestSupport.grantStorage();
        TestSupport.resetAppFolder();
    }

    /** Home's Ideas button: the interstitial reports no fill, the dialog opens, Love opens the grid. */
    private ideaGrid openGrid() {
        Activity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.img_ideas).performClick();
        // Idling lets the interstitial's no-fill callback run, and that is when the dialog
        // appears.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ll_love).performClick();
        assertFalse(dialog.isShowing());
        // The grid is started for a result. Both started lists are then cleared so later taps read
        // only their own intents.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).clearNextStartedActivities();
        assertEquals("love", intent.getStringExtra("url_path"));
        // Robolectric does not launch started activities, so the grid is built by hand from the
        // captured intent.
        ideaGrid grid = Robolectric.buildActivity(ideaGrid.class, intent).setup().get();
        assertTrue(TestSupport.settleUntil(5000, () -> pageShown(grid)));
        return grid;
    }

    /**
     * True only when all six slots hold a drawable. One empty slot gives false, so settleUntil
     * waits for the whole page.
     */
    private static boolean pageShown(Activity grid) {
        for (int id : SLOT_IMAGES) {
            if (((ImageView) grid.findViewById(id)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the oldest activity started and not yet read, or null if the click started nothing.
     */
    private static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private IdeaWall openWall(int slot) {
        Intent intent = tap(openGrid(), slot);
        // The wall is built from the slot's intent, and the helper waits up to 5 seconds for its
        // full photo to load.
        IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, intent).setup().get();
        ImageView photo = wall.findViewById(R.id.imgFullPhoto);
        assertTrue(TestSupport.settleUntil(5000, () -> photo.getDrawable() != null));
        return wall;
    }

    /**
     * Returns the first file in the app folder whose name ends with the suffix, failing the test
     * if there is none.
     */
    private static File downloaded(String suffix) {
        for (File file : new File(ShareUtils.appFolderPath).listFiles()) {
            if (file.getName().endsWith(suffix)) {
                return file;
            }
        }
        throw new AssertionError("no download ending " + suffix);
    }

    private static byte[] served(int n) throws Exception {
        // Expected bytes of image n, read from the stub data. For example, n = 90 reads
        // idea/love/1 (90).jpg.
        return Files.readAllBytes(new File(System.getProperty("stub.data"), "idea/love/1 (" + n + ").jpg").toPath());
    }

    @Test
    public void ideasWithoutStorageAskForItThenOpenTheDialog() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Both storage permissions are denied so that Ideas must ask before opening its dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.img_ideas).performClick();
        ShadowLooper.idleMainLooper();
        // No dialog yet. Instead, a permission request goes out under REQUEST_IDEAS.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(AppConstants.REQUEST_IDEAS, shadowOf(home).getLastRequestedPermission().requestCode);

        TestSupport.grantStorage();
        // new int[2] holds two zeros, which means PERMISSION_GRANTED for both, so the dialog must
        // now open.
        home.onRequestPermissionsResult(AppConstants.REQUEST_IDEAS, storage, new int[2]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gridLoadsTheSetAndPages() {
        ideaGrid grid = openGrid();
        grid.findViewById(R.id.frm_next).performClick();
        assertTrue(TestSupport.settleUntil(5000, () -> pageShown(grid)));
        // Positions are numbered from 1, six to a page. On page 2 the first slot is 6 × 1 + 1 = 7.
        assertEquals(7, tap(grid, R.id.frmImage01).getIntExtra("imgposition", 0));
        grid.findViewById(R.id.frm_previous).performClick();
        Intent toWall = tap(grid, R.id.frmImage06);
        assertEquals(6, toWall.getIntExtra("imgposition", 0));
        // The wall gets the image address only up to the encoded space and open bracket. The
        // number travels separately in imgposition.
        assertEquals("http://apps.example/idea/love/1%20(", toWall.getStringExtra("imgurl_name"));
    }

    private static int opens(Activity grid, int slot) {
        // Returns 0 if the started intent lacks imgposition.
        return tap(grid, slot).getIntExtra("imgposition", 0);
    }

    @Test
    public void gridNextOnTheLastPageShowsTheFirstPage() {
        ideaGrid grid = openGrid();
        // Fourteen taps move from page 1 to page 15, whose first slot is 6 × 14 + 1 = 85.
        for (int page = 1; page < 15; page++) {
            grid.findViewById(R.id.frm_next).performClick();
        }
        assertEquals(85, opens(grid, R.id.frmImage01));
        // One more Next past the last page wraps back to page 1, slots 1 to 6.
        grid.findViewById(R.id.frm_next).performClick();
        assertTrue(TestSupport.settleUntil(5000, () -> pageShown(grid)));
        assertEquals(1, opens(grid, R.id.frmImage01));
        assertEquals(6, opens(grid, R.id.frmImage06));
    }

    @Test
    public void gridPreviousOnTheFirstPageShowsTheLastPage() {
        ideaGrid grid = openGrid();
        // Previous on page 1 wraps to page 15, positions 85 to 90.
        grid.findViewById(R.id.frm_previous).performClick();
        assertTrue(TestSupport.settleUntil(5000, () -> pageShown(grid)));
        assertEquals(85, opens(grid, R.id.frmImage01));
        assertEquals(90, opens(grid, R.id.frmImage06));
    }

    @Test
    public void wallWrapsFromTheFirstImageToTheLastAndBack() throws Exception {
        IdeaWall wall = openWall(R.id.frmImage01);
        ImageView photo = wall.findViewById(R.id.imgFullPhoto);
        // The wall opened at position 1, so Previous wraps to image 90.
        wall.findViewById(R.id.img_previous).performClick();
        assertTrue(TestSupport.settleUntil(5000, () -> photo.getDrawable() != null));
        wall.findViewById(R.id.frmDownload).performClick();
        assertTrue(TestSupport.settleUntil(5000, () -> wall.findViewById(R.id.frmdelete).getVisibility() == View.VISIBLE));
        // Image 90 is saved under a name ending _090.jpg, while image 1 below ends _01.jpg.
        assertArrayEquals(served(90), Files.readAllBytes(downloaded("_090.jpg").toPath()));

        // Next from 90 wraps to image 1. Set as wallpaper then downloads it too.
        wall.findViewById(R.id.img_next).performClick();
        assertTrue(TestSupport.settleUntil(5000, () -> photo.getDrawable() != null));
        wall.findViewById(R.id.frmSetAsWallpaper).performClick();
        assertTrue(TestSupport.settleUntil(5000, () -> shadowOf(wall).peekNextStartedActivity() != null));
        assertArrayEquals(served(1), Files.readAllBytes(downloaded("_01.jpg").toPath()));
    }

    @Test
    public void wallStepsDownloadsTheShownImageAndDeletesIt() throws Exception {
        IdeaWall wall = openWall(R.id.frmImage01);
        wall.findViewById(R.id.img_next).performClick();
        wall.findViewById(R.id.img_next).performClick();
        // From 1, Next, Next and Previous end on image 2, which is then downloaded.
        wall.findViewById(R.id.img_previous).performClick();
        wall.findViewById(R.id.frmDownload).performClick();
        View delete = wall.findViewById(R.id.frmdelete);
        assertTrue(TestSupport.settleUntil(5000, () -> delete.getVisibility() == View.VISIBLE));
        File file = downloaded("_02.jpg");
        assertArrayEquals(served(2), Files.readAllBytes(file.toPath()));
        // Once downloaded, Download hides and Delete shows. Deleting removes the file and swaps
        // them back.
        assertEquals(View.GONE, wall.findViewById(R.id.frmDownload).getVisibility());

        delete.performClick();
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
    }

    @Test
    public void wallDownloadThatFailsSaysSoAndKeepsDownloadOffered() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdeaWall.class)
                .putExtra("imgposition", 1).putExtra("imgurl_name", "http://apps.example/idea/gone/1%20(");
        IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, intent).setup().get();
        wall.findViewById(R.id.frmDownload).performClick();
        View bar = wall.findViewById(R.id.progress00);
        // The progress bar hiding marks the end of the attempt, failed or not.
        assertTrue(TestSupport.settleUntil(5000, () -> bar.getVisibility() == View.GONE));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(wall.getString(R.string.Fail_to_load_image), message.getText().toString());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
    }

    @Test
    public void setAsWallpaperOffersTheDownloadedImage() throws Exception {
        IdeaWall wall = openWall(R.id.frmImage03);
        // Slot 3 opens image 3, which is downloaded and then offered through a chooser.
        wall.findViewById(R.id.frmSetAsWallpaper).performClick();
        assertTrue(TestSupport.settleUntil(5000, () -> shadowOf(wall).peekNextStartedActivity() != null));
        File file = downloaded("_03.jpg");
        assertArrayEquals(served(3), Files.readAllBytes(file.toPath()));
        Intent chooser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The attach intent points at the downloaded file by a file Uri.
        assertEquals(Uri.fromFile(file), setAs.getData());
    }

    @Test
    public void shareSendsTheDownloadedImage() throws Exception {
        IdeaWall wall = openWall(R.id.frmImage04);
        // Pressing this icon downloads the image and then shares it.
        wall.findViewById(R.id.action_bar_icon_downloand).performClick();
        assertTrue(TestSupport.settleUntil(5000, () -> shadowOf(wall).peekNextStartedActivity() != null));
        File file = downloaded("_04.jpg");
        // The share chooser is started for a result, so it is read from that list.
        Intent chooser = shadowOf(wall).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri under the package's .provider authority, not a file Uri, and
        // it ends with the file's name.
        assertEquals(wall.getPackageName() + ".provider", stream.getAuthority());
        assertEquals(file.getName(), stream.getLastPathSegment());
        assertArrayEquals(served(4), Files.readAllBytes(file.toPath()));
    }

    /**
     * Builds a MotionEvent from flat x, y pairs, one pointer per pair with ids 0, 1 and so on.
     * Integer division drops a trailing odd value. Times, meta state, device, edge flags, source
     * and flags are 0, and both precisions are 1.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchOnTheWallImageZoomsIt() {
        ImageView photo = openWall(R.id.frmImage02).findViewById(R.id.imgFullPhoto);
        float[] before = new float[9];
        photo.getImageMatrix().getValues(before);
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // A second finger goes down: pointer index 1 is packed into the action with
        // ACTION_POINTER_INDEX_SHIFT.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 100, 200, 200));
        // The fingers start about 141.4 px apart at (100,100) and (200,200) and move to about
        // 282.8 px apart, a ratio of 2. The image matrix scale must therefore double on both axes.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50, 250, 250));
        float[] after = new float[9];
        photo.getImageMatrix().getValues(after);
        assertEquals(2 * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 1e-3);
        assertEquals(2 * before[Matrix.MSCALE_Y], after[Matrix.MSCALE_Y], 1e-3);
    }

    @Test
    public void adsWithNoFillLeaveTheWallUsable() {
        IdeaWall wall = openWall(R.id.frmImage01);
        ViewGroup slot = wall.findViewById(R.id.adLayout);
        // Four idles of 1.5 seconds advance the clock 6 seconds in all, enough for the banner
        // request to end with no fill.
        for (int i = 0; i < 4; i++) {
            shadowOf(wall.getMainLooper()).idleFor(Duration.ofMillis(1500));
        }
        assertEquals(1, slot.getChildCount());
        View banner = slot.getChildAt(0);
        assertTrue(banner instanceof com.facebook.ads.AdView);
        // The slot holds a single ad banner with no content, since there was no fill. Ten more
        // seconds must not replace it.
        assertEquals(0, ((ViewGroup) banner).getChildCount());
        shadowOf(wall.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertSame(banner, slot.getChildAt(0));

        // After four Next taps a ProgressDialog must be showing, and idling the looper must close
        // it, leaving the wall usable.
        for (int i = 0; i < 4; i++) {
            wall.findViewById(R.id.img_next).performClick();
        }
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        ShadowLooper.idleMainLooper();
        assertFalse(wait.isShowing());
    }
}
