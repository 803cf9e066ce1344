/*
 * Robolectric tests that work the editing screens with real touch events and then read back view
 * state or pixels. Pictures are written to external storage, and their paths are sent in intents
 * or broadcasts the way the screens' callers send them. pass lets background and main-looper work
 * run after each step. Touches go through the window root in view-relative coordinates, so the
 * screens' own listeners, gesture handling and drawing decide the outcome. The later tests check
 * the colour filters and the brush overlay directly, with worked pixel values.
 */
package com.briroto.minnie.mouse.photoeditor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.briroto.minnie.mouse.photoeditor.Activity.Edit_photo;
import com.briroto.minnie.mouse.photoeditor.Activity.ImageViewsActivity;
import com.briroto.minnie.mouse.photoeditor.Activity.MagicActivity;
import com.briroto.minnie.mouse.photoeditor.Activity.StikerEdit;
import com.briroto.minnie.mouse.photoeditor.Activity.TextActivity;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.Brusheffect.BrushResourceLoader;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.colorfilter.ColorFilterUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.model.FrameItem;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.sticker.StickerView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editing views on their screens: touch moves, stickers, adjustments, brush, zoom. */
@RunWith(RobolectricTestRunner.class)
public class EditingViewsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String picture(String name, int color) throws Exception {
        // Returns the path of a one-colour picture that TestSupport writes into external storage.
        return TestSupport.writePicture(new File(Environment.getExternalStorageDirectory(), name), color).getPath();
    }

    /** Lets background work finish and the main looper's clock run (layouts, animations, delays). */
    private static void pass(long ms) {
        // Both steps run, so background work and work posted on the main thread with a delay are
        // finished before the next step.
        TestSupport.settle(ms);
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** One touch event sent to the window, with each finger's x,y given in ref's coordinates. */
    private static void touch(View ref, int action, float... xy) {
        int[] at = new int[2];
        // The event is sent to the root view, so view-relative points are shifted by the view's
        // position in the window.
        ref.getLocationInWindow(at);
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the order of the pairs, so finger 0 keeps id 0 throughout a
            // gesture.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[0] + xy[2 * i];
            coords[i].y = at[1] + xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // The arguments after the pointer arrays are: meta state 0, button state 0, x and y
        // precision 1, device 0, edge flags 0, touchscreen source, flags 0.
        MotionEvent event = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        ref.getRootView().dispatchTouchEvent(event);
        // The event goes back to the pool and must not be used after this.
        event.recycle();
    }

    private static void drag(View ref, float x0, float y0, float x1, float y1) {
        touch(ref, ACTION_DOWN, x0, y0);
        // The midpoint gives listeners two moves, so code working on move deltas sees more than
        // one step.
        touch(ref, ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(ref, ACTION_MOVE, x1, y1);
        touch(ref, ACTION_UP, x1, y1);
    }

    /** Two fingers level with each other about (cx, cy), their distance going through spans. */
    private static void pinch(View ref, float cx, float cy, float... spans) {
        // Pointer index 1 in the action's index bits marks the second finger going down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The fingers start at the first span: spans 60, 90, 120 about x 150 start them at 120 and
        // 180 and end them at 90 and 210.
        float s = spans[0] / 2;
        touch(ref, ACTION_DOWN, cx - s, cy);
        touch(ref, MotionEvent.ACTION_POINTER_DOWN | second, cx - s, cy, cx + s, cy);
        for (float span : spans) {
            s = span / 2;
            touch(ref, ACTION_MOVE, cx - s, cy, cx + s, cy);
        }
        // The second finger lifts first, so the final ACTION_UP carries a single pointer.
        touch(ref, MotionEvent.ACTION_POINTER_UP | second, cx - s, cy, cx + s, cy);
        touch(ref, ACTION_UP, cx - s, cy);
    }

    private static Bitmap shot(View view) {
        // Needs a laid-out view, because a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean painted(View view, int x, int y) {
        return Color.alpha(shot(view).getPixel(x, y)) > 0;
    }

    /** A sticker's delete control (red) drawn at the top-left corner (x, y) of its bitmap. */
    private static boolean deleteControlAt(Bitmap drawn, float x, float y) {
        // Looks 9 pixels above the corner for a strong red, where the control is drawn over the
        // sticker's edge.
        int pixel = drawn.getPixel((int) x, (int) y - 9);
        return Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
    }

    /** Edit_photo as the home screen opens it: the picked photo's path under "image_uri". */
    private Edit_photo editor() throws Exception {
        Intent intent = new Intent(app, Edit_photo.class).putExtra("image_uri", picture("photo.png", Color.RED));
        Edit_photo editor = Robolectric.buildActivity(Edit_photo.class, intent).setup().get();
        // Waits for the photo to load and the layout to settle.
        pass(800);
        return editor;
    }

    /** MagicActivity as CropActivity opens it: the saved crop's path under "image_uri". */
    private MagicActivity magic() throws Exception {
        // Storage is granted here; editor() runs without it.
        TestSupport.grantStorage();
        Intent intent = new Intent(app, MagicActivity.class).putExtra("image_uri", picture("crop.png", 0xff64788c));
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class, intent).setup().get();
        pass(800);
        return magic;
    }

    @Test
    public void editorPhotoMovesAndScalesByTouchOnlyWhileUnlocked() throws Exception {
        Edit_photo editor = editor();
        View frame = editor.findViewById(R.id.layout_main_frame);
        View photo = editor.findViewById(R.id.img_main);
        View lock = editor.findViewById(R.id.img_lock);
        // The photo starts locked, so this first click unlocks it.
        lock.performClick();
        drag(frame, 100, 100, 140, 130);
        // A 40, 30 drag moves the photo by the same amount, within 1 pixel.
        assertEquals(40, photo.getTranslationX(), 1);
        assertEquals(30, photo.getTranslationY(), 1);
        // Spans from 60 to 120 double the distance between the fingers, so the scale goes to 2.
        pinch(frame, 150, 100, 60, 90, 120);
        assertEquals(2, photo.getScaleX(), 0.05);
        float x = photo.getTranslationX(), y = photo.getTranslationY();

        // Locks again, after which drags must move neither the photo nor the frame.
        lock.performClick();
        drag(frame, 100, 100, 200, 200);
        assertEquals(x, photo.getTranslationX(), 0);
        assertEquals(y, photo.getTranslationY(), 0);
        assertEquals(0, frame.getTranslationX(), 0);
    }

    @Test
    public void editorAddsTheStickerStikerEditSendsAndItsDeleteControlRemovesIt() throws Exception {
        Edit_photo editor = editor();
        // what StikerEdit's OK broadcasts with the sticker it saved
        editor.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", picture("s.png", Color.BLUE)));
        pass(500);
        ViewGroup canvas = editor.findViewById(R.id.canvasView);
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        // These sums assume the sticker is drawn 40 by 30 at the centre of the canvas.
        float left = (canvas.getWidth() - 40) / 2f, top = (canvas.getHeight() - 30) / 2f;
        Bitmap drawn = shot(canvas);
        assertEquals(Color.BLUE, drawn.getPixel((int) left + 20, (int) top + 15));
        // A newly added sticker is selected and shows its delete control.
        assertTrue(deleteControlAt(drawn, left, top));
        // A zero-length drag is a tap on the control, which removes the sticker view.
        drag(canvas, left, top, left, top);
        assertEquals(0, canvas.getChildCount());
    }

    @Test
    public void stikerEditHueBarTurnsTheStickersColour() throws Exception {
        Intent intent = new Intent(app, StikerEdit.class).putExtra("sticker_path", picture("s.png", Color.RED));
        StikerEdit edit = Robolectric.buildActivity(StikerEdit.class, intent).setup().get();
        pass(800);
        ImageView sticker = edit.findViewById(R.id.img_stiker);
        SeekBar hue = edit.findViewById(R.id.seekbar_adjust_color);
        // (20, 15) is the sticker's centre.
        assertEquals(Color.RED, shot(sticker).getPixel(20, 15));
        // Progress 200 turns red towards cyan; progress 100 is neutral and gives back exact red.
        hue.setProgress(200);
        int turned = shot(sticker).getPixel(20, 15);
        assertTrue(Color.red(turned) < 50 && Color.green(turned) > 80 && Color.blue(turned) > 80);
        hue.setProgress(100);
        assertEquals(Color.RED, shot(sticker).getPixel(20, 15));
    }

    @Test
    public void stikerEditOpacityBarMovedBeforeTheStickerLoadsChangesNothing() {
        // The file is never written, so the sticker never loads.
        String never = new File(app.getCacheDir(), "not-yet.png").getPath();
        Intent intent = new Intent(app, StikerEdit.class).putExtra("sticker_path", never);
        StikerEdit edit = Robolectric.buildActivity(StikerEdit.class, intent).setup().get();
        ((SeekBar) edit.findViewById(R.id.seekbar_color)).setProgress(100);
        // Moving the opacity bar while there is no sticker must leave the view empty and must not
        // throw.
        assertNull(((ImageView) edit.findViewById(R.id.img_stiker)).getDrawable());
    }

    @Test
    public void magicAdjustmentsChangeThePhotoCancelRestoresItApplyKeepsIt() throws Exception {
        MagicActivity magic = magic();
        ImageView photo = magic.findViewById(R.id.img_main_background);
        SeekBar bar = magic.findViewById(R.id.seekbar_adjust);
        View temperature = magic.findViewById(R.id.seekbar_adjustTemp);
        // Samples the photo's centre before any adjustment.
        int x = photo.getWidth() / 2, y = photo.getHeight() / 2;
        int original = shot(photo).getPixel(x, y);
        magic.findViewById(R.id.img_adj).performClick();
        int[] tools = {R.id.ll_img_brightness, R.id.ll_img_contrast, R.id.ll_img_saturation,
                R.id.ll_img_exposure, R.id.ll_img_hue, R.id.ll_img_temp};
        for (int tool : tools) {
            String name = magic.getResources().getResourceEntryName(tool);
            magic.findViewById(tool).performClick();
            pass(200);
            // Temperature has its own view, driven by a drag from its middle to its right edge
            // instead of setProgress.
            if (tool == R.id.ll_img_temp) {
                float mid = temperature.getHeight() / 2f;
                drag(temperature, temperature.getWidth() / 2f, mid, temperature.getWidth(), mid);
            } else {
                // The other five tools share the one seekbar_adjust bar, set here to 170.
                bar.setProgress(170);
            }
            assertNotEquals(name, original, shot(photo).getPixel(x, y));
            // Cancel must give back the exact original pixel for every tool.
            magic.findViewById(R.id.img_cancel).performClick();
            assertEquals(name, original, shot(photo).getPixel(x, y));
        }

        magic.findViewById(R.id.ll_img_brightness).performClick();
        bar.setProgress(170);
        int adjusted = shot(photo).getPixel(x, y);
        // Apply bakes the change into the picture: the filter is cleared, yet the pixel stays
        // adjusted.
        magic.findViewById(R.id.img_saveEffect).performClick();
        assertNull(photo.getColorFilter());
        assertEquals(adjusted, shot(photo).getPixel(x, y));
    }

    @Test
    public void magicBrushPaintsThePickedBrushUndoClearAndDone() throws Exception {
        MagicActivity magic = magic();
        magic.findViewById(R.id.img_magic_brush).performClick();
        pass(800);
        RecyclerView brushes = magic.findViewById(R.id.brush_effects_layout);
        // Position 2 is the third brush, whose stamp is the asset brush/b3/1.png.
        brushes.findViewHolderForAdapterPosition(2).itemView.performClick();
        pass(600);
        View overlay = magic.findViewById(R.id.brushoverlay);
        drag(overlay, 40, 40, 200, 40);
        Bitmap piece;
        try (InputStream in = magic.getAssets().open("brush/b3/1.png")) {
            piece = BitmapFactory.decodeStream(in);
        }
        // The stamp's centre (24, 24) lands on the touch-down point (40, 40).
        assertEquals(piece.getPixel(24, 24), shot(overlay).getPixel(40, 40));

        // Undo removes the only stroke.
        magic.findViewById(R.id.layMagicBrushUndo).performClick();
        assertFalse(painted(overlay, 40, 40));
        drag(overlay, 40, 40, 40, 120);
        // Delete clears the new stroke at both of its ends at once.
        magic.findViewById(R.id.layMagicBrushDelete).performClick();
        assertFalse(painted(overlay, 40, 40) || painted(overlay, 40, 120));

        // Done closes the brush panel, after which drags must not paint.
        magic.findViewById(R.id.layMagicBrushDone).performClick();
        assertEquals(View.GONE, magic.findViewById(R.id.ll_bursh).getVisibility());
        assertEquals(View.VISIBLE, magic.findViewById(R.id.bottom_menu).getVisibility());
        drag(overlay, 40, 40, 200, 40);
        assertFalse(painted(overlay, 40, 40));
    }

    @Test
    public void magicTextBecomesStickersTouchSelectsOneAndResetRemovesAll() throws Exception {
        MagicActivity magic = magic();
        String text = picture("text.png", Color.BLUE);
        for (int i = 0; i < 2; i++) {
            magic.findViewById(R.id.img_textplus).performClick();
            // Each click opens TextActivity for a result, and the reply's "text_path" becomes a
            // new sticker.
            IntentForResult open = shadowOf(magic).getNextStartedActivityForResult();
            assertEquals(TextActivity.class.getName(), open.intent.getComponent().getClassName());
            shadowOf(magic).receiveResult(open.intent, Activity.RESULT_OK, new Intent().putExtra("text_path", text));
        }
        pass(200);
        ViewGroup canvas = magic.findViewById(R.id.canvasView);
        assertEquals(2, canvas.getChildCount());
        float left = (canvas.getWidth() - 40) / 2f, top = (canvas.getHeight() - 30) / 2f;
        // A drag from the stack's centre moves the topmost sticker 100 pixels to the right and
        // selects it.
        drag(canvas, left + 20, top + 15, left + 120, top + 15);
        Bitmap drawn = shot(canvas);
        // Only the selected sticker shows its control: it appears at the moved sticker, not at the
        // one left behind.
        assertTrue(deleteControlAt(drawn, left + 100, top));
        assertFalse(deleteControlAt(drawn, left, top));
        // A tap on the sticker left behind selects it in turn.
        drag(canvas, left + 20, top + 15, left + 20, top + 15);
        drawn = shot(canvas);
        assertTrue(deleteControlAt(drawn, left, top));
        assertFalse(deleteControlAt(drawn, left + 100, top));

        // The reset button removes every sticker at once.
        magic.findViewById(R.id.img_emojiremove).performClick();
        assertEquals(0, canvas.getChildCount());
    }

    @Test
    public void viewerPinchZoomsThePhotoAndDragStopsAtItsEdge() throws Exception {
        Bitmap big = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.GREEN);
        FrameItem item = new FrameItem();
        // The picture goes into the app's works folder, where the viewer reads it.
        item.imagePath = new File(AppUtils.getAppFolderPath(app, true), "work.png").getPath();
        try (FileOutputStream out = new FileOutputStream(item.imagePath)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // as My Works opens the viewer on a thumbnail
        Intent intent = new Intent(app, ImageViewsActivity.class).putExtra("start", "0")
                .putExtra("total", "1").putExtra("FrameCategory", new Gson().toJson(item));
        ImageView photo = Robolectric.buildActivity(ImageViewsActivity.class, intent).setup().get()
                .findViewById(R.id.imgFullPhoto);
        pass(800);
        RectF before = shown(photo);
        // Before zooming, the photo is fitted to the view's width.
        assertEquals(photo.getWidth(), before.width(), 1);
        float cx = photo.getWidth() / 2f, cy = photo.getHeight() / 2f;
        // The spans are 180, 250 and 300. The expected width grows by 300 / 250 = 1.2, so only the
        // step from 250 to 300 counts as zoom.
        pinch(photo, cx, cy, 180, 250, 300);
        assertEquals(before.width() * 300 / 250, shown(photo).width(), 2);
        drag(photo, cx, cy, cx + 200, cy);
        // A 200-pixel drag to the right stops with the photo's left edge at the view's left edge.
        assertEquals(0, shown(photo).left, 1);
    }

    private static RectF shown(ImageView view) {
        // Maps the drawable's bounds through the image matrix to get where it is drawn, in view
        // pixels.
        RectF rect = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    private static int through(ColorFilter filter, int color) {
        // Draws a single pixel of the colour through the filter and returns the result.
        Bitmap source = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        source.eraseColor(color);
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out.getPixel(0, 0);
    }

    private static void assertRgb(int r, int g, int b, int pixel) {
        // A tolerance of 2 per channel allows for rounding in the filter maths.
        assertEquals(r, Color.red(pixel), 2);
        assertEquals(g, Color.green(pixel), 2);
        assertEquals(b, Color.blue(pixel), 2);
    }

    @Test
    public void eachAdjustmentFilterMovesAPixelTheNamedWay() {
        int c = Color.rgb(100, 120, 140);
        // Brightness adds its value to each channel: 100 + 50 = 150.
        assertRgb(150, 170, 190, through(ColorFilterUtils.brightnessFilter(50), c));
        assertRgb(50, 70, 90, through(ColorFilterUtils.brightnessFilter(-50), c));
        // Contrast 50 scales each channel by 1.5 about 128: 128 + (100 - 128) * 1.5 = 86. Contrast
        // -100 flattens every channel to 128.
        assertRgb(86, 116, 146, through(ColorFilterUtils.contrastFilter(50), c));
        assertRgb(128, 128, 128, through(ColorFilterUtils.contrastFilter(-100), c));
        int grey = through(ColorFilterUtils.saturationFilter(-100), c);
        // Full desaturation leaves all three channels equal.
        assertRgb(Color.red(grey), Color.red(grey), Color.red(grey), grey);
        int vivid = through(ColorFilterUtils.saturationFilter(100), c);
        // Raising saturation widens the gap between blue and red beyond its starting 40.
        assertTrue(Color.blue(vivid) - Color.red(vivid) > 50);
        // Exposure 100 doubles each channel and clamps, so 140 * 2 = 280 becomes 255; exposure
        // -100 halves each channel.
        assertRgb(200, 240, 255, through(ColorFilterUtils.exposureFilter(100), c));
        assertRgb(50, 60, 70, through(ColorFilterUtils.exposureFilter(-100), c));
        assertRgb(100, 120, 140, through(ColorFilterUtils.hueFilter(0), c));
        int red = Color.rgb(200, 30, 30), turned = through(ColorFilterUtils.hueFilter(100), red);
        assertTrue(Color.red(turned) < 60 && Color.green(turned) > 80 && Color.blue(turned) > 80);
        // Each channel is scaled by its value over 255: 120 * 200 / 255 = 94 and 140 * 150 / 255 =
        // 82.
        assertRgb(100, 120, 140, through(ColorFilterUtils.temperatureFilter(255, 255, 255), c));
        assertRgb(100, 94, 82, through(ColorFilterUtils.temperatureFilter(255, 200, 150), c));
    }

    @Test
    public void brushUndoTakesTheLastStrokeFirstAndStampsFillALongMove() {
        OverlayBrushView overlay = new OverlayBrushView(app);
        overlay.layout(0, 0, 300, 300);
        // Picks brush 0's stamp set from the shared loader before any drawing.
        overlay.setBrushResFoundMap(BrushResourceLoader.getInstance(app).getBrushRes(0));
        for (int y : new int[]{40, 120, 200}) {
            // Three strokes, each from x 20 to 260 with a move at 140.
            drag(overlay, 20, y, 260, y);
        }
        // x 92 lies between the moves at 20 and 140, so stamps fill the gap along a move.
        assertTrue(painted(overlay, 92, 40));
        // Undo takes strokes off newest first: 200, then 120.
        overlay.undoBrush();
        assertTrue(painted(overlay, 20, 40) && painted(overlay, 20, 120));
        assertFalse(painted(overlay, 20, 200));
        overlay.undoBrush();
        assertTrue(painted(overlay, 20, 40));
        assertFalse(painted(overlay, 20, 120));
        overlay.undoBrush();
        // Four undos for three strokes, so the last one runs on an empty history without throwing.
        overlay.undoBrush();
        assertFalse(painted(overlay, 20, 40));
    }
}
