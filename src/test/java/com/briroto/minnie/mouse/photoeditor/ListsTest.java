/*
 * Robolectric tests for the list pickers in the editors: the emoji grid dialog in Edit_photo,
 * StickerList's folder row and grid, MagicActivity's filter and brush lists, and TextActivity's
 * font, style and colour choices. editor() and magic() build each activity the way its caller
 * launches it, from a freshly written blue picture. next() follows a started intent into the next
 * activity, so a chain such as editor, list and sticker edit runs as real separate activities.
 * item() and frames() run the main looper so RecyclerView has laid out its holders before they are
 * read, and shot() renders a view into a bitmap for pixel checks.
 */
package com.briroto.minnie.mouse.photoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroto.minnie.mouse.photoeditor.Activity.Edit_photo;
import com.briroto.minnie.mouse.photoeditor.Activity.MagicActivity;
import com.briroto.minnie.mouse.photoeditor.Activity.StickerList;
import com.briroto.minnie.mouse.photoeditor.Activity.StikerEdit;
import com.briroto.minnie.mouse.photoeditor.Activity.TextActivity;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() {
        // The app folder is reset every test, so the sticker zip is unpacked afresh in editor().
        TestSupport.grantStorage();
        TestSupport.resetAppFolder();
    }

    /**
     * Every call writes a blue picture to the same cache path and returns its absolute path.
     */
    private static String photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        return TestSupport.writePicture(file, Color.BLUE).getAbsolutePath();
    }

    /** Runs the main looper's clock forward, so posted layouts and delays happen. */
    private static void frames(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Edit_photo as the home screen's gallery pick opens it, with the sticker zip unpacked. */
    private static Edit_photo editor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Edit_photo.class)
                .putExtra("image_uri", photo());
        Edit_photo editor = Robolectric.buildActivity(Edit_photo.class, intent).setup().get();
        String folder = ShareUtils.appFolderPath;
        // Unpacking is done once the zip has been removed and sticker/other exists. The folder
        // path is joined without a separator, so appFolderPath must end with one.
        assertTrue(TestSupport.settleUntil(5000, () -> !new File(folder + "sticker.zip").exists()
                && new File(folder + "sticker/other").isDirectory()));
        return editor;
    }

    /** MagicActivity as CropActivity opens it with the cropped photo. */
    private static MagicActivity magic() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicActivity.class)
                .putExtra("image_uri", photo());
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class, intent).setup().get();
        // Gives the activity 800 ms to finish its async setup before the tests touch its tools.
        TestSupport.settle(800);
        return magic;
    }

    /**
     * Reads the oldest unread started intent, checks its target class, then builds and sets up
     * that activity from it. A click that started nothing makes the intent null and fails here.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position not yet laid out. The 50 ms
        // of frames lets layout run first.
        frames(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Renders the view at its laid out size. A view with zero width or height can't be shot, since
     * createBitmap rejects zero sizes.
     */
    private static Bitmap shot(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    @Test
    public void celebrityGridShowsEmojiAssetsAndPickOpensStikerEdit() throws Exception {
        Edit_photo editor = editor();
        editor.findViewById(R.id.img_celebrity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.recyclerViewEmojie);
        String[] assets = editor.getAssets().list("emoji1");
        // One grid entry per file in the emoji1 assets folder.
        assertEquals(assets.length, grid.getAdapter().getItemCount());
        frames(50);
        TestSupport.settle(800);
        assertNotNull(((ImageView) item(grid, 1)).getDrawable());

        // Picking entry 1 opens StikerEdit with that asset's path and must dismiss the dialog.
        item(grid, 1).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), pick.getComponent().getClassName());
        assertEquals("/android_asset/emoji1/" + assets[1], pick.getStringExtra("sticker_path"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void stickerPickedInListLandsOnEditorCanvas() throws Exception {
        Edit_photo editor = editor();
        editor.findViewById(R.id.img_men).performClick();
        StickerList list = next(editor, StickerList.class);
        LinearLayout folders = list.findViewById(R.id.sticker_folders);
        GridView grid = list.findViewById(R.id.sticker_grid);
        File first = (File) grid.getAdapter().getItem(0);
        // Before any folder is tapped, the grid shows the first folder, hair_style.
        assertTrue(first.getPath().contains("/sticker/men/hair_style/"));

        folders.getChildAt(1).performClick();
        assertEquals("mustache", ((TextView) folders.getChildAt(1)).getText().toString());
        File sticker = (File) grid.getAdapter().getItem(0);
        assertTrue(sticker.getPath().contains("/sticker/men/mustache/"));
        int marker = list.getResources().getColor(R.color.list_marker);
        // The tapped folder takes the list_marker colour, and the other folder must show a
        // different colour.
        assertEquals(marker, ((TextView) folders.getChildAt(1)).getCurrentTextColor());
        assertTrue(marker != ((TextView) folders.getChildAt(0)).getCurrentTextColor());
        frames(50);
        TestSupport.settle(500);
        assertNotNull(((ImageView) grid.getChildAt(0)).getDrawable());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        StikerEdit edit = next(list, StikerEdit.class);
        assertEquals(sticker.getAbsolutePath(), edit.getIntent().getStringExtra("sticker_path"));
        TestSupport.settle(800);

        // OK on StikerEdit must finish both it and the list and put exactly one StickerView on the
        // editor canvas.
        edit.findViewById(R.id.btn_ok).performClick();
        RelativeLayout canvas = editor.findViewById(R.id.canvasView);
        assertTrue(TestSupport.settleUntil(5000, () -> canvas.getChildCount() > 0));
        assertTrue(edit.isFinishing());
        assertTrue(list.isFinishing());
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
    }

    @Test
    public void eachStickerButtonListsItsUnzippedFolders() throws Exception {
        Edit_photo editor = editor();
        int[] buttons = {R.id.img_men, R.id.img_women, R.id.img_kids, R.id.img_other};
        // Folder counts for men, women, kids and other, in the same order as the buttons, as
        // unpacked from the zip.
        int[] counts = {16, 18, 3, 10};
        for (int b = 0; b < buttons.length; b++) {
            editor.findViewById(buttons[b]).performClick();
            StickerList list = next(editor, StickerList.class);
            LinearLayout folders = list.findViewById(R.id.sticker_folders);
            GridView grid = list.findViewById(R.id.sticker_grid);
            assertEquals(counts[b], folders.getChildCount());
            for (int f = 0; f < folders.getChildCount(); f++) {
                folders.getChildAt(f).performClick();
                String name = ((TextView) folders.getChildAt(f)).getText().toString();
                assertTrue(name, grid.getAdapter().getCount() > 0);
                // Each folder's label must match the folder holding its first sticker, and no
                // folder may be empty.
                assertEquals(name, ((File) grid.getAdapter().getItem(0)).getParentFile().getName());
            }
        }
    }

    @Test
    public void filterListTapMarksTheTappedEntry() throws Exception {
        MagicActivity magic = magic();
        magic.findViewById(R.id.img_effect).performClick();
        TestSupport.settle(500);
        RecyclerView effects = magic.findViewById(R.id.effects_layout);
        // 21 filters, with the first one checked before any tap.
        assertEquals(21, effects.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, item(effects, 0).findViewById(R.id.item_check).getVisibility());

        item(effects, 2).performClick();
        frames(50);
        // The check mark moves to the tapped entry and leaves entry 0, so only one entry is
        // marked.
        assertEquals(View.VISIBLE, item(effects, 2).findViewById(R.id.item_check).getVisibility());
        assertEquals(View.INVISIBLE, item(effects, 0).findViewById(R.id.item_check).getVisibility());
    }

    @Test
    public void brushListShowsThumbnailsAndTapSelectsBrush() throws Exception {
        MagicActivity magic = magic();
        magic.findViewById(R.id.img_magic_brush).performClick();
        TestSupport.settle(800);
        RecyclerView brushes = magic.findViewById(R.id.brush_effects_layout);
        assertEquals(10, brushes.getAdapter().getItemCount());
        frames(50);
        TestSupport.settle(500);
        assertNotNull(((ImageView) item(brushes, 0)).getDrawable());

        View overlay = magic.findViewById(R.id.brushoverlay);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 60, 0);
        // With no brush chosen, the overlay does not handle the touch.
        assertFalse(overlay.dispatchTouchEvent(down));
        item(brushes, 1).performClick();
        // Choosing brush 1 and waiting 600 ms lets the overlay start handling touches.
        frames(600);
        assertTrue(overlay.dispatchTouchEvent(down));
        Bitmap piece = BitmapFactory.decodeStream(magic.getAssets().open("brush/b2/1.png"));
        // The same touch must now paint the centre pixel of brush/b2/1.png at (60, 60), so list
        // position 1 draws from folder b2.
        assertEquals(piece.getPixel(piece.getWidth() / 2, piece.getHeight() / 2), shot(overlay).getPixel(60, 60));
    }

    @Test
    public void fontAndColourChoicesRestyleTheText() throws Exception {
        MagicActivity magic = magic();
        magic.findViewById(R.id.img_textplus).performClick();
        TextActivity text = next(magic, TextActivity.class);
        TextView preview = text.findViewById(R.id.textView);
        Gallery fonts = text.findViewById(R.id.fontGallery);
        frames(50);
        Object before = preview.getTypeface();
        fonts.performItemClick(fonts.getChildAt(2), 2, 2);
        frames(50);
        // The preview must take the exact Typeface shown by the chosen sample, not just a
        // different one.
        assertNotSame(before, preview.getTypeface());
        TextView sample = fonts.getChildAt(2).findViewById(R.id.item_name);
        assertSame(sample.getTypeface(), preview.getTypeface());
        assertEquals(View.VISIBLE, fonts.getChildAt(2).findViewById(R.id.item_check).getVisibility());
        assertEquals(View.INVISIBLE, fonts.getChildAt(0).findViewById(R.id.item_check).getVisibility());

        // Bold, then Normal, from the style dialog: Normal drops the bold face.
        for (int style : new int[]{1, 0}) {
            text.findViewById(R.id.btn_normal_bold_font).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, style, style);
            // Style row 1 makes the face bold. Row 0 must drop bold again rather than keep the
            // earlier style.
            assertEquals(style == 1, preview.getTypeface().isBold());
        }

        text.findViewById(R.id.btn_textColor).performClick();
        Gallery colours = text.findViewById(R.id.colorGallery);
        frames(50);
        colours.performItemClick(colours.getChildAt(3), 3, 3);
        frames(50);
        // The expected colour is parsed from colorArray entry 3, the same entry that was tapped.
        int colour = Color.parseColor(text.getResources().getStringArray(R.array.colorArray)[3]);
        assertEquals(View.VISIBLE, colours.getChildAt(3).findViewById(R.id.item_check).getVisibility());
        assertEquals(View.INVISIBLE, colours.getChildAt(0).findViewById(R.id.item_check).getVisibility());
        Bitmap shot = shot(preview);
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        // The rendered preview must contain that exact colour in at least one pixel.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == colour));
    }
}
