/*
 * Opens every activity with the extras its callers pass, plus the dialogs that home, the editor
 * and the viewer raise. For each, it checks that the listed controls are visible with non-zero
 * size on a 360x640dp xhdpi screen. Shared fixtures come from setUp: the test server, storage
 * access, an empty app folder, installed packages for every share button, and a photo and sticker
 * on disk. notShown does one measure and layout at 720x1280 pixels and names the first control
 * that fails. shown retries that check before asserting.
 */
package com.briroto.minnie.mouse.photoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;

import com.briroto.minnie.mouse.photoeditor.Activity.CropActivity;
import com.briroto.minnie.mouse.photoeditor.Activity.Edit_photo;
import com.briroto.minnie.mouse.photoeditor.Activity.ExitMoreApp;
import com.briroto.minnie.mouse.photoeditor.Activity.ImageViewsActivity;
import com.briroto.minnie.mouse.photoeditor.Activity.MagicActivity;
import com.briroto.minnie.mouse.photoeditor.Activity.MyWorksActivity;
import com.briroto.minnie.mouse.photoeditor.Activity.SharePhoto;
import com.briroto.minnie.mouse.photoeditor.Activity.SplashActivity;
import com.briroto.minnie.mouse.photoeditor.Activity.StickerActivity;
import com.briroto.minnie.mouse.photoeditor.Activity.StickerList;
import com.briroto.minnie.mouse.photoeditor.Activity.StikerEdit;
import com.briroto.minnie.mouse.photoeditor.Activity.TextActivity;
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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every screen and dialog inflates from its own start and shows its controls at a phone size. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = MediaScannerShadow.class)
public class ScreensTest {
    /**
     * Application context used to build intents and to reach the package manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private String photo;
    private String sticker;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.grantStorage();
        TestSupport.resetAppFolder();
        // Installs all five share targets, because the share screens hide the button of any app
        // that is not installed.
        for (String pkg : new String[]{"com.facebook.katana", "com.whatsapp", "com.instagram.android",
                "com.google.android.apps.plus", "com.twitter.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        photo = TestSupport.writePicture(new File(ShareUtils.appFolderPath, "photo.png"), Color.RED).getPath();
        // The sticker goes into a kid subfolder, matching the sticker_type "kid" passed to
        // StickerList below.
        sticker = TestSupport.writePicture(new File(ShareUtils.appFolderPath, "sticker/kid/s.png"), Color.BLUE).getPath();
    }

    @Test
    public void eachActivityOpensWithItsCallersExtras() throws Exception {
        // Each row pairs a start intent with the control ids that screen must show.
        // ImageViewsActivity takes start and total as strings, with FrameCategory a JSON object
        // naming the photo.
        Object[][] screens = {
                {to(Edit_photo.class).putExtra("image_uri", photo), new int[]{R.id.img_main, R.id.img_lock,
                        R.id.img_next, R.id.img_celebrity, R.id.img_men, R.id.img_women, R.id.img_kids, R.id.img_other}},
                {to(CropActivity.class).putExtra("image_uri", photo), new int[]{R.id.cropimageview, R.id.btn_done,
                        R.id.free_crop_btn, R.id.crop_11_btn, R.id.crop_43_btn, R.id.crop_169_btn, R.id.crop_34_btn,
                        R.id.crop_916_btn}},
                {to(MagicActivity.class).putExtra("image_uri", photo), new int[]{R.id.img_back, R.id.img_lock,
                        R.id.img_save, R.id.layout_main_frame, R.id.img_crop, R.id.img_add_photo, R.id.img_emoji,
                        R.id.img_textplus, R.id.img_effect, R.id.img_adj, R.id.img_magic_brush, R.id.img_emojiremove}},
                {to(SharePhoto.class).putExtra("image_uri", photo), new int[]{R.id.imgBack, R.id.imgHome,
                        R.id.img_share, R.id.share_facebook, R.id.share_whatup, R.id.share_instagram,
                        R.id.share_gplus, R.id.share_twitter, R.id.share_other}},
                {to(StickerActivity.class), new int[]{R.id.img_smiley_emoji, R.id.img_nature_emoji,
                        R.id.img_objects_emoji, R.id.img_places_emoji, R.id.img_symbols_emoji, R.id.image01,
                        R.id.image12, R.id.img_previous, R.id.img_next}},
                {to(StikerEdit.class).putExtra("sticker_path", sticker), new int[]{
                        R.id.btn_back, R.id.btn_ok, R.id.img_stiker, R.id.seekbar_color, R.id.img_default, R.id.c1,
                        R.id.c10, R.id.img_color_pk}},
                {to(StickerList.class).putExtra("sticker_type", "kid"), new int[]{R.id.sticker_folders,
                        R.id.sticker_grid}},
                {to(TextActivity.class), new int[]{R.id.btn_cancel, R.id.btn_ok, R.id.textView, R.id.inputKet,
                        R.id.btn_font, R.id.btn_textColor, R.id.btn_textStyle}},
                {to(ExitMoreApp.class), new int[]{R.id.tvYes, R.id.tvNo, R.id.recyclerView}},
                {to(MyWorksActivity.class), new int[]{R.id.image01, R.id.image09, R.id.frm_previous, R.id.frm_next}},
                {to(ImageViewsActivity.class).putExtra("start", "0").putExtra("total", "1")
                        .putExtra("FrameCategory", "{\"imagePath\":\"" + photo + "\"}"), new int[]{R.id.imgFullPhoto,
                        R.id.frm_previous, R.id.frmShare, R.id.frmDownload, R.id.frmSetAsWallpaper, R.id.frm_next}},
                {to(ideaGrid.class).putExtra("url_path", "love"), new int[]{R.id.image01, R.id.image06,
                        R.id.frm_previous, R.id.frm_next}},
                {to(IdeaWall.class).putExtra("imgposition", 1).putExtra("imgurl_name", "love"), new int[]{
                        R.id.imgFullPhoto, R.id.img_previous, R.id.img_next, R.id.frmSetAsWallpaper,
                        R.id.frmDownload, R.id.action_bar_icon_downloand}},
        };
        for (Object[] s : screens) {
            Intent intent = (Intent) s[0];
            // The class is recovered from the intent's component, so each row names its target
            // only once.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            // A screen that rejects its extras by finishing at once fails here, with the class
            // name as the message.
            assertFalse(a.getLocalClassName(), a.isFinishing());
            shown(a.getLocalClassName(), a.getWindow().getDecorView(), (int[]) s[1]);
        }
    }

    @Test
    public void eachDialogOpensFromItsControl() {
        // Home raises two dialogs, one from its start button and one from its ideas button; each
        // is checked as the latest dialog.
        Activity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.img_lets_start).performClick();
        shown("dialog_pick_photo", latestDialog(), R.id.tvTitleText, R.id.iv_close_dialog,
                R.id.ll_select_from_camera, R.id.ll_select_from_gallery);
        home.findViewById(R.id.img_ideas).performClick();
        shown("dialog_idea", latestDialog(), R.id.iv_close_dialog, R.id.ll_love, R.id.ll_english,
                R.id.ll_hug, R.id.ll_hindi);

        Activity editor = Robolectric.buildActivity(Edit_photo.class,
                to(Edit_photo.class).putExtra("image_uri", photo)).setup().get();
        editor.findViewById(R.id.img_celebrity).performClick();
        shown("dialog_sticker", latestDialog(), R.id.imgBack, R.id.recyclerViewEmojie);

        // The share dialog needs a viewer with a real work, so it gets the same extras as the
        // table row.
        Activity viewer = Robolectric.buildActivity(ImageViewsActivity.class, to(ImageViewsActivity.class)
                .putExtra("start", "0").putExtra("total", "1")
                .putExtra("FrameCategory", "{\"imagePath\":\"" + photo + "\"}")).setup().get();
        viewer.findViewById(R.id.frmShare).performClick();
        shown("dialog_share_photo_layout", latestDialog(), R.id.crop_photo, R.id.share_facebook,
                R.id.share_whatup, R.id.share_instagram, R.id.share_gplus, R.id.share_twitter, R.id.share_other);
    }

    private Intent to(Class<?> cls) {
        return new Intent(app, cls);
    }

    /**
     * Idles the main looper first, so a dialog whose showing was posted rather than done inline
     * exists and is showing before it is read.
     */
    private static View latestDialog() {
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }

    /** Checks each view is visible with a size once laid out at 720x1280 (a phone at xhdpi). */
    private static void shown(String screen, View root, int... ids) {
        // The wait's result is not asserted. The recheck that follows supplies the failure message
        // naming the missing view's resource entry.
        TestSupport.settleUntil(3000, () -> notShown(root, ids) == null);
        String missing = notShown(root, ids);
        assertTrue(screen + " " + missing + " not shown", missing == null);
    }

    private static String notShown(View root, int... ids) {
        // xhdpi is two pixels per dp, so 360x640dp becomes 720x1280. Exact specs force that size
        // even on a dialog's decor view.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        // Returns the first id that is absent, hidden by itself or an ancestor, or zero in either
        // dimension; the order of ids decides which one is reported.
        for (int id : ids) {
            View v = root.findViewById(id);
            if (v == null || !v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
                return root.getResources().getResourceEntryName(id);
            }
        }
        // null means every control passed, which is the condition shown waits for.
        return null;
    }
}
