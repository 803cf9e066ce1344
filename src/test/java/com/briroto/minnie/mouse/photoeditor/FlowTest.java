/*
 * Drives the photo-editing screens under Robolectric the way a user would. Each test starts an
 * activity with an Intent, clicks a view, and takes the Intent it launched. It then either starts
 * the next screen with that Intent or hands a screen's result back through receiveResult.
 * Background loading is checked through await, which lets pending work settle in steps until a
 * condition holds. Every flow passes the photo along as a plain file path under the image_uri
 * extra.
 */
package com.briroto.minnie.mouse.photoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.minnie.mouse.photoeditor.Activity.CropActivity;
import com.briroto.minnie.mouse.photoeditor.Activity.Edit_photo;
import com.briroto.minnie.mouse.photoeditor.Activity.MagicActivity;
import com.briroto.minnie.mouse.photoeditor.Activity.MyWorksActivity;
import com.briroto.minnie.mouse.photoeditor.Activity.SharePhoto;
import com.briroto.minnie.mouse.photoeditor.Activity.SplashActivity;
import com.briroto.minnie.mouse.photoeditor.Activity.StickerActivity;
import com.briroto.minnie.mouse.photoeditor.Activity.StikerEdit;
import com.briroto.minnie.mouse.photoeditor.Activity.TextActivity;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.model.FrameItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editing flows across screens, each driven from the screen that starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerShadow.class)
public class FlowTest {

    @Before
    public void setUp() {
        // Runs before every test, because photo() writes under external storage and the screens
        // read the photo back by path.
        TestSupport.grantStorage();
    }

    @Test
    public void cropFromMagicActivityReturnsTheCropToTheSameEditor() throws Exception {
        File photo = photo();
        // The editor is opened with a file path rather than a Uri string, and path() later reads
        // that same extra back from other Intents.
        MagicActivity magic = start(MagicActivity.class, new Intent().putExtra("image_uri", photo.getPath()));
        magic.findViewById(R.id.img_add_photo).performClick();
        IntentForResult pick = shadowOf(magic).getNextStartedActivityForResult();
        // 292 is the request code the gallery pick must use, and the crop below must use 393.
        assertEquals(292, pick.requestCode);
        // Answers the pick with a file Uri of the same photo, so a path can be resolved from it.
        shadowOf(magic).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Adds one sticker before cropping, and the last assertion checks that it is still the
        // canvas's only child after the crop round trip.
        magic.addStickerFromBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        magic.findViewById(R.id.img_crop).performClick();
        IntentForResult crop = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(393, crop.requestCode);

        CropActivity cropper = start(CropActivity.class, crop.intent);
        // Marks magic as the caller, as a real launch through startActivityForResult would, so the
        // cropper counts as opened for a result.
        shadowOf(cropper).setCallingActivity(magic.getComponentName());
        // Drops anything the cropper started during setup, so the null check after Done only sees
        // what the click started.
        shadowOf(cropper).clearNextStartedActivities();
        cropper.findViewById(R.id.btn_done).performClick();
        await(cropper::isFinishing);
        // Opened for a result, Done must finish the cropper and start no new screen, and its
        // result is relayed to magic on the next line.
        assertNull(shadowOf(cropper).getNextStartedActivity());
        shadowOf(magic).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ImageView background = magic.findViewById(R.id.img_main_background);
        // The source is 200x100, so equal width and height show that the cropped image has
        // replaced it in the background view.
        await(() -> {
            Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
            return shown.getWidth() == shown.getHeight();
        });
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // On a 100x100 crop the samples fall at x 10 and x 90, inside the red left half and the
        // blue right half, so both sides survived in order.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 10, shown.getHeight() / 2));
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() * 9 / 10, shown.getHeight() / 2));
        assertEquals(1, ((ViewGroup) magic.findViewById(R.id.canvasView)).getChildCount());
    }

    @Test
    public void cropFromMagicActivityTakesThePhotoItWasOpenedWith() throws Exception {
        File photo = photo();
        MagicActivity magic = start(MagicActivity.class, new Intent().putExtra("image_uri", photo.getPath()));
        // A gallery pick whose Uri gives no path says so and leaves the photo in place.
        magic.findViewById(R.id.img_add_photo).performClick();
        IntentForResult pick = shadowOf(magic).getNextStartedActivityForResult();
        shadowOf(magic).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The failed pick must show the not-in-memory-card string in the latest dialog.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(magic.getString(R.string.Picture_not_exist_in_memory_card), message.getText().toString());
        magic.findViewById(R.id.img_crop).performClick();
        IntentForResult crop = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(393, crop.requestCode);
        // The crop still gets the path the editor was opened with, because the failed pick changed
        // nothing.
        assertEquals(photo.getPath(), path(crop.intent));
    }

    @Test
    public void magicActivitysToolsKeepOpeningWhileAnAdIsDueAndNoneHasLoaded() throws Exception {
        MagicActivity magic = start(MagicActivity.class, new Intent().putExtra("image_uri", photo().getPath()));
        // The tools line up index by index with the request codes each must start, and text is
        // clicked again last, after four launches.
        int[] tools = {R.id.img_textplus, R.id.img_emoji, R.id.img_add_photo, R.id.img_crop, R.id.img_textplus};
        int[] codes = {444, 333, 292, 393, 444};
        for (int i = 0; i < tools.length; i++) {
            magic.findViewById(tools[i]).performClick();
            // Gives a delayed launch time to happen before the started activity is read.
            TestSupport.settle(50);
            IntentForResult opened = shadowOf(magic).getNextStartedActivityForResult();
            // A click that starts nothing is recorded as -1, so a failure shows which tool stopped
            // opening.
            assertEquals(codes[i], opened == null ? -1 : opened.requestCode);
        }
    }

    @Test
    public void emojiFromMagicActivityIsRecolouredAndAddedToItsCanvas() throws Exception {
        MagicActivity magic = start(MagicActivity.class, new Intent().putExtra("image_uri", photo().getPath()));
        ViewGroup canvas = magic.findViewById(R.id.canvasView);
        magic.findViewById(R.id.img_emoji).performClick();
        IntentForResult pick = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(333, pick.requestCode);

        // The picker is started with exactly the Intent magic sent.
        StickerActivity stickers = start(StickerActivity.class, pick.intent);
        ImageView slot = stickers.findViewById(R.id.image01);
        // Waits until the first slot shows a loaded bitmap before clicking it.
        await(() -> slot.getDrawable() instanceof BitmapDrawable);
        Intent edit = next(stickers, R.id.image01, StikerEdit.class);

        StikerEdit editor = start(StikerEdit.class, edit);
        ImageView shown = editor.findViewById(R.id.img_stiker);
        await(() -> shown.getDrawable() instanceof BitmapDrawable);
        // Choosing colour c6 alone adds nothing, and the canvas must stay empty until OK is
        // pressed.
        editor.findViewById(R.id.c6).performClick();
        assertEquals(0, canvas.getChildCount());
        editor.findViewById(R.id.btn_ok).performClick();
        // No result is relayed here, so the sticker has to reach magic's canvas without a
        // receiveResult call.
        await(() -> canvas.getChildCount() == 1);
        // Renders the canvas into a bitmap of its own size, so the centre pixel shows the sticker
        // as drawn.
        Bitmap drawn = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(drawn));
        // The centre pixel must carry the colour chosen with c6.
        assertEquals(0xff8d5524, drawn.getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2));
    }

    @Test
    public void emojiPagesOfAFullCategoryEndOnItsLastPageBothWays() throws Exception {
        // The picker is started with an empty Intent and needs no extras to show its categories.
        StickerActivity stickers = start(StickerActivity.class, new Intent());
        ImageView slot = stickers.findViewById(R.id.image01);
        stickers.findViewById(R.id.frm_smiley_emoji).performClick();
        // Slot tags hold the asset file name shown, so the tag tracks which page is loaded: page
        // one opens at smiley_01 and page two at smiley_13, twelve to a page.
        await(() -> "smiley_01.png".equals(slot.getTag()));
        stickers.findViewById(R.id.frm_next).performClick();
        await(() -> "smiley_13.png".equals(slot.getTag()));
        // 24 smileys fill two pages: next goes on to the places, previous comes back to page two.
        stickers.findViewById(R.id.frm_next).performClick();
        // The first slot of the next category must show the first file the asset listing returns
        // for the places folder.
        String places = stickers.getAssets().list("emoji/places")[0];
        await(() -> places.equals(slot.getTag()));
        stickers.findViewById(R.id.frm_previous).performClick();
        await(() -> "smiley_13.png".equals(slot.getTag()));
    }

    @Test
    public void textFromTextActivityIsAddedToMagicActivitysCanvas() throws Exception {
        MagicActivity magic = start(MagicActivity.class, new Intent().putExtra("image_uri", photo().getPath()));
        ViewGroup canvas = magic.findViewById(R.id.canvasView);
        magic.findViewById(R.id.img_textplus).performClick();
        IntentForResult open = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(444, open.requestCode);

        TextActivity text = start(TextActivity.class, open.intent);
        text.findViewById(R.id.btn_ok).performClick();
        // The finish and result are read straight after the click, so TextActivity sets both
        // before the click returns.
        assertTrue(text.isFinishing());
        Intent result = shadowOf(text).getResultIntent();
        // text_path must name a decodable image with a non-zero width.
        assertTrue(BitmapFactory.decodeFile(result.getStringExtra("text_path")).getWidth() > 0);
        // Relays the text result to magic as the framework would after TextActivity finishes.
        shadowOf(magic).receiveResult(open.intent, shadowOf(text).getResultCode(), result);
        await(() -> canvas.getChildCount() == 1);
    }

    @Test
    public void galleryPhotoGoesThroughEditorCropAndSaveIntoMyWorks() throws Exception {
        // The test server is started only in this test, before the home screen is created.
        TestSupport.startServer();
        File photo = photo();
        SplashActivity home = start(SplashActivity.class, new Intent());
        home.findViewById(R.id.imgStart).performClick();
        // Start opens a chooser dialog, and its gallery entry must launch the pick with the same
        // 292 code.
        Dialog pickDialog = ShadowDialog.getLatestDialog();
        pickDialog.findViewById(R.id.ll_select_from_gallery).performClick();
        IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(292, gallery.requestCode);
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After the pick, home starts the editor directly with the photo's path rather than for a
        // result.
        Intent editorIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(photo.getPath(), path(editorIntent));

        Edit_photo editor = start(Edit_photo.class, editorIntent);
        await(() -> ((ImageView) editor.findViewById(R.id.img_main)).getDrawable() != null);
        Intent crop = next(editor, R.id.img_next, CropActivity.class);
        // The crop screen must receive the path of a file that already exists.
        assertTrue(new File(path(crop)).isFile());
        // With no calling activity set, Done moves on to magic instead of returning a result,
        // unlike the first test.
        Intent magicIntent = next(start(CropActivity.class, crop), R.id.btn_done, MagicActivity.class);
        MagicActivity magic = start(MagicActivity.class, magicIntent);
        await(() -> ((ImageView) magic.findViewById(R.id.img_main_background)).getDrawable() != null);
        Intent share = next(magic, R.id.img_save, SharePhoto.class);
        // Save hands the share screen the path of the written picture, which must decode to a
        // non-empty image.
        File saved = new File(path(share));
        assertTrue(BitmapFactory.decodeFile(saved.getPath()).getWidth() > 0);
        // The share screen must stay open after setup with that path.
        assertFalse(start(SharePhoto.class, share).isFinishing());

        // Back on home, saved photos open the works list, and its first slot must show the file
        // just saved.
        home.findViewById(R.id.imgSavedPhoto).performClick();
        Activity works = start(MyWorksActivity.class, shadowOf(home).getNextStartedActivity());
        ImageView thumbnail = works.findViewById(R.id.image01);
        await(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        // Each thumbnail is tagged with its FrameItem, so the tag names the file behind the
        // thumbnail.
        assertEquals(saved.getPath(), ((FrameItem) thumbnail.getTag()).imagePath);
    }

    /** A 200x100 PNG on external storage, red on the left half and blue on the right. */
    private static File photo() throws Exception {
        // Both halves are 100 pixels wide, with x 0 to 99 red and x 100 to 199 blue.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(100, 0, 200, 100, blue);
        // The name is fixed, so each call overwrites the same file.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        // Creates DCIM first, because FileOutputStream does not create parent folders.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact RED and BLUE values survive the write and are read
            // back unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist before the test clicks them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets background work run until done holds, for at most 20 s. */
    private static void await(BooleanSupplier done) {
        // 400 rounds of settle(50) bound the wait at 20 s, and the condition is checked before
        // each round, so one that already holds costs no wait.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            TestSupport.settle(50);
        }
        // Checks once more after the loop, so a timeout fails here.
        assertTrue(done.getAsBoolean());
    }

    /** Clicks the view and returns the Intent that starts the expected next screen. */
    private static Intent next(Activity activity, int viewId, Class<?> expected) {
        activity.findViewById(viewId).performClick();
        await(() -> {
            // Peeks rather than takes, so no Intent is consumed until one for the expected class
            // is at the head, and that one is taken below.
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(expected.getName());
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String path(Intent intent) {
        // image_uri carries a plain file path in every flow here.
        return intent.getStringExtra("image_uri");
    }
}
