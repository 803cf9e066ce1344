/*
 * Robolectric tests that drive the crop, filter and sticker colour screens through their views.
 * Each test writes a PNG into app storage and starts the activity with an intent carrying that
 * file's path. It then clicks buttons or list rows, waits for background work with the TestSupport
 * helpers, and compares sizes or pixels with values worked out from the source picture. Tests that
 * save output grant storage first. The unreadable-photo test does not, so it sees the permission
 * request.
 */
package com.briroto.minnie.mouse.photoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.minnie.mouse.photoeditor.Activity.CropActivity;
import com.briroto.minnie.mouse.photoeditor.Activity.MagicActivity;
import com.briroto.minnie.mouse.photoeditor.Activity.StikerEdit;
import com.flask.colorpicker.ColorPickerView;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editing screens that run through stand-ins: crop, lookup filters, colour picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerShadow.class)
public class EditingStandInsTest {

    /**
     * PNG is lossless, so decoding the file gives back the exact pixels; the quality of 100 has no
     * effect on them.
     */
    private static File png(String name, Bitmap bitmap) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Intent start(Class<?> cls, String key, File file) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, file.getAbsolutePath());
    }

    /**
     * Throws ClassCastException if the view holds anything other than a BitmapDrawable.
     */
    private static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void cropInEachRatioAndDoneOpensMagicWithTheCrop() throws Exception {
        TestSupport.grantStorage();
        Bitmap src = Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888);
        // Each pixel encodes its place: red is x & 255, blue is x >> 8 and green is y. So x = 269
        // gives red 13 and blue 1, and no two pixels match.
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 250; y++) {
                src.setPixel(x, y, Color.rgb(x & 255, y, x >> 8));
            }
        }
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                start(CropActivity.class, "image_uri", png("edited.png", src))).setup().get();
        CropImageView view = crop.findViewById(R.id.cropimageview);
        // Each row holds a button and the largest frame of its ratio that fits inside 400 by 250,
        // with fractions dropped: 4:3 gives 250 * 4 / 3 = 333, 16:9 gives 400 * 9 / 16 = 225, 3:4
        // gives 187 and 9:16 gives 140.
        int[][] ratios = {{R.id.free_crop_btn, 400, 250}, {R.id.crop_11_btn, 250, 250},
                {R.id.crop_43_btn, 333, 250}, {R.id.crop_169_btn, 400, 225},
                {R.id.crop_34_btn, 187, 250}, {R.id.crop_916_btn, 140, 250}};
        for (int[] r : ratios) {
            crop.findViewById(r[0]).performClick();
            Bitmap part = view.getCroppedBitmap();
            assertEquals(r[1] + "x" + r[2], part.getWidth() + "x" + part.getHeight());
        }

        // Done saves the last ratio picked, 9:16, so the saved file is 140 by 250.
        crop.findViewById(R.id.btn_done).performClick();
        assertTrue(TestSupport.settleUntil(5000, crop::isFinishing));
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(MagicActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(next.getStringExtra("image_uri"))) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals("140x250", saved.getWidth() + "x" + saved.getHeight());
        // The frame is centred: (400 - 140) / 2 = 130, so saved column 0 is source column 130 and
        // saved column 139 is source column 269.
        assertEquals(src.getPixel(130, 0), saved.getPixel(0, 0));
        assertEquals(src.getPixel(269, 249), saved.getPixel(139, 249));
    }

    /** Crops the whole picture with Done and returns the path handed to the next screen. */
    private static String cropAndDone(File picture) {
        // Storage must already be granted; otherwise Done asks for the permission instead of
        // opening the next screen.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                start(CropActivity.class, "image_uri", picture)).setup().get();
        crop.findViewById(R.id.btn_done).performClick();
        assertTrue(TestSupport.settleUntil(5000, crop::isFinishing));
        return shadowOf(crop).getNextStartedActivity().getStringExtra("image_uri");
    }

    @Test
    public void cropWhosePublicCopyFailsHandsOnThePrivateCrop() throws Exception {
        TestSupport.grantStorage();
        Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.GREEN);
        File picture = png("green.png", src);
        // The first crop makes the public folder; a plain file then takes its place.
        File folder = new File(cropAndDone(picture)).getParentFile();
        // The folder is emptied first because File.delete does not remove a folder that still
        // holds files.
        for (File copy : folder.listFiles()) {
            copy.delete();
        }
        folder.delete();
        // Opening a stream on the path creates an empty plain file where the folder was.
        new FileOutputStream(folder).close();
        // The second crop must still hand on a readable picture, and the green pixel shows it is
        // this picture's crop.
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(cropAndDone(picture)).getPixel(0, 0));
    }

    @Test
    public void cropReportsUnreadablePhotoAsksForStorageAndClosesWithoutPhoto() throws Exception {
        // The file has a .png name but holds text, so it exists yet cannot be decoded.
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                start(CropActivity.class, "image_uri", text)).setup().get();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(crop.getString(R.string.Fail_to_load_image), message.getText().toString());

        // Storage was never granted here, so Done opens the permission request instead of the next
        // screen.
        crop.findViewById(R.id.btn_done).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(crop).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(crop).getLastRequestedPermission().requestedPermissions[0]);
        // getNextStartedActivity removes the intent it returns, so null here proves that only the
        // permission request was started.
        assertNull(shadowOf(crop).getNextStartedActivity());

        Intent none = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class);
        // An intent with no "image_uri" makes the screen finish during setup.
        assertTrue(Robolectric.buildActivity(CropActivity.class, none).setup().get().isFinishing());
    }

    @Test
    public void filterPickRecoloursPhotoByItsLookupTableAndOriginalRestores() throws Exception {
        TestSupport.grantStorage();
        // 16 blocks whose colours sit exactly on lookup table entries: r, g in {0, 255}, b in 0..255 by 85
        Bitmap src = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 160; y++) {
                // The block index i runs over a 4 by 4 grid of 40-pixel blocks. For example, i = 6
                // (x 80 to 119, y 40 to 79) is red 0, green 255, blue 85.
                int i = y / 40 * 4 + x / 40;
                src.setPixel(x, y, Color.rgb((i & 1) * 255, (i >> 1 & 1) * 255, (i >> 2) * 85));
            }
        }
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class,
                start(MagicActivity.class, "image_uri", png("cropped.png", src))).setup().get();
        ImageView photo = magic.findViewById(R.id.img_main_background);
        assertTrue(TestSupport.settleUntil(5000, () -> photo.getDrawable() != null));
        Bitmap original = shown(magic, R.id.img_main_background);
        // The screen may show a resized copy, so block centres are scaled by its width over 160.
        float scale = original.getWidth() / 160f;

        magic.findViewById(R.id.img_effect).performClick();
        RecyclerView list = magic.findViewById(R.id.effects_layout);
        assertTrue(TestSupport.settleUntil(5000, () -> list.getAdapter() != null));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // There are 21 entries: position 0 restores the photo and position p uses drawable
        // lookup(p - 1), so position 20 uses lookup19.
        assertEquals(21, list.getAdapter().getItemCount());
        // the second pick replaces the first rather than stacking on it; 'original' restores
        for (int pos : new int[]{1, 20, 0}) {
            // Scrolls and idles first so that a ViewHolder exists for the position before it is
            // clicked.
            list.scrollToPosition(pos);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Bitmap before = shown(magic, R.id.img_main_background);
            list.findViewHolderForAdapterPosition(pos).itemView.performClick();
            // Compares object identity, so it waits until a new bitmap is shown rather than for
            // pixels to change.
            assertTrue(TestSupport.settleUntil(5000, () -> shown(magic, R.id.img_main_background) != before));
            Bitmap now = shown(magic, R.id.img_main_background);
            Bitmap table = pos == 0 ? null : BitmapFactory.decodeResource(magic.getResources(),
                    magic.getResources().getIdentifier("lookup" + (pos - 1), "drawable", magic.getPackageName()));
            // Only block centres are checked, away from the edges that resizing can blend.
            for (int i = 0; i < 16; i++) {
                int x = (int) ((i % 4 * 40 + 20) * scale);
                int y = (int) ((i / 4 * 40 + 20) * scale);
                int c = original.getPixel(x, y);
                int expected = c;
                if (table != null) {
                    // The table is 8 by 8 tiles. Blue picks one of 64 tiles, red picks the tile's
                    // left or right column, and green picks its top or bottom row. For example,
                    // blue 85 gives slice 85 * 63 / 255 = 21, which is tile column 5, row 2; with
                    // a tile of 64 and red 255, the column is 5 * 64 + 63 = 383. The OR makes the
                    // expected colour fully opaque.
                    int tile = table.getWidth() / 8;
                    int slice = Color.blue(c) * 63 / 255;
                    expected = table.getPixel(slice % 8 * tile + (Color.red(c) > 0 ? tile - 1 : 0),
                            slice / 8 * tile + (Color.green(c) > 0 ? tile - 1 : 0)) | 0xff000000;
                }
                assertEquals("filter " + pos + " block " + i, Integer.toHexString(expected),
                        Integer.toHexString(now.getPixel(x, y)));
            }
        }
    }

    /** Opens StikerEdit on a sticker with an opaque middle and a clear rim, as StickerList does. */
    private static StikerEdit stickerScreen() throws Exception {
        Bitmap sticker = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The clear rim lets assertTint check that tinting keeps the corner transparent.
        sticker.eraseColor(Color.TRANSPARENT);
        for (int x = 10; x < 30; x++) {
            for (int y = 10; y < 30; y++) {
                sticker.setPixel(x, y, Color.BLUE);
            }
        }
        StikerEdit edit = Robolectric.buildActivity(StikerEdit.class,
                start(StikerEdit.class, "sticker_path", png("sticker.png", sticker))).setup().get();
        // Gives the sticker time to load before the picker is used.
        TestSupport.settle(1000);
        return edit;
    }

    /** Opens the picker, taps the swatch at row/column if row >= 0, and presses OK or cancel. */
    private static int pick(StikerEdit edit, int row, int column, int button) {
        edit.findViewById(R.id.img_color_pk).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The picker view is the custom view's first child. Its children are rows of swatches,
        // indexed by row and then column.
        ColorPickerView picker = (ColorPickerView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        if (row >= 0) {
            ((ViewGroup) picker.getChildAt(row)).getChildAt(column).performClick();
        }
        dialog.getButton(button).performClick();
        // Runs the posted work so the button's handler has tinted the sticker before the caller
        // checks.
        ShadowLooper.idleMainLooper();
        // Returns the picker's colour even after cancel, which lets a test see what the dialog
        // would reopen on.
        return picker.getSelectedColor();
    }

    private static void assertTint(StikerEdit edit, int color) {
        Bitmap now = shown(edit, R.id.img_stiker);
        // The centre must carry exactly the chosen colour, and the corner must keep alpha 0.
        assertEquals(Integer.toHexString(color), Integer.toHexString(now.getPixel(now.getWidth() / 2, now.getHeight() / 2)));
        assertEquals(0, Color.alpha(now.getPixel(1, 1)));
    }

    @Test
    public void colourPickerOkTintsTheSticker() throws Exception {
        StikerEdit edit = stickerScreen();
        int chosen = pick(edit, 2, 3, DialogInterface.BUTTON_POSITIVE);
        assertTrue(chosen != Color.WHITE);
        assertTint(edit, chosen);
        // After a colour is picked, the picker's marker is shown and the default marker is hidden.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.img_color_pk_r).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.img_default_r).getVisibility());
    }

    @Test
    public void colourPickerCancelKeepsTintAndReopensOnTheLastPick() throws Exception {
        StikerEdit edit = stickerScreen();
        int first = pick(edit, 1, 4, DialogInterface.BUTTON_POSITIVE);
        // Cancel after tapping another swatch must leave the earlier tint in place.
        pick(edit, 3, 7, DialogInterface.BUTTON_NEGATIVE);
        assertTint(edit, first);
        // Row -1 taps nothing, so OK returns whatever the reopened picker already holds, which
        // must be the first pick.
        assertEquals(first, pick(edit, -1, 0, DialogInterface.BUTTON_POSITIVE));
        assertTint(edit, first);
    }
}
