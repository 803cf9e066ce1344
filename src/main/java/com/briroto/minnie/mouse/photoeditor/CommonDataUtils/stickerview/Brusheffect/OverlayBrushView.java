/*
 * Keeps every stroke as a list of stamps, each a piece bitmap and a centre point. Touches append
 * stamps, undo and clear remove them, and onDraw repaints all of them on every invalidate. Pieces
 * cycle through the chosen brush across strokes. Stamps are spaced at a fixed distance equal to
 * their size, so painting speed does not change their density.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent layer over the photo on which the user paints the chosen brush with a finger:
 * the brush's pieces are stamped in turn along each stroke. Undo removes the last stroke, clear
 * removes them all. While {@link #brushDone} is set, or before a brush is chosen, touches pass
 * through to the views below.
 */
public class OverlayBrushView extends View {

    /** Set when the user is done painting; touches then pass through. */
    public boolean brushDone;

    /** One stamp: the piece and its centre. */
    private static class Stamp {
        final Bitmap piece;
        /**
         * Centre in view pixels; onDraw scales the piece into a stampSize square around this
         * point.
         */
        final float x, y;

        Stamp(Bitmap piece, float x, float y) {
            this.piece = piece;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * One list per finger-down; the last list takes the new stamps and is the one undo removes.
     */
    private final List<List<Stamp>> strokes = new ArrayList<>();
    /**
     * 36 dp in pixels (72 on a density-2 screen); it is both the square's side and the spacing
     * between stamps.
     */
    private final float stampSize;
    private final RectF stampRect = new RectF();
    private List<Bitmap> brush;
    /**
     * Index into brush of the next piece; it wraps with the brush size and carries over between
     * strokes.
     */
    private int nextPiece;
    /**
     * Centre of the last stamp, not the last touch point, so distance left over after one move
     * counts toward the next.
     */
    private float lastX, lastY;

    public OverlayBrushView(Context context) {
        this(context, null);
    }

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stampSize = 36 * getResources().getDisplayMetrics().density;
    }

    /** The brush to paint with: its pieces, stamped in turn. */
    public void setBrushResFoundMap(List<Bitmap> brush) {
        this.brush = brush;
        // The cycle restarts at the new brush's first piece; stamps already made keep their own
        // bitmaps.
        nextPiece = 0;
    }

    public void clearBrush() {
        strokes.clear();
        invalidate();
    }

    public void undoBrush() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means this view gets none of the rest of the gesture,
        // so it reaches the views below.
        if (brushDone || brush == null || brush.isEmpty()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A stroke starts with one stamp under the finger, which also sets lastX and lastY
                // for the moves that follow.
                strokes.add(new ArrayList<Stamp>());
                stamp(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Stamps are spaced one stamp apart along the finger's path.
                float distance;
                // Each pass moves one stampSize toward the finger. With stampSize 36 and the
                // finger 100 px from the last stamp, stamps go at 36 and 72, and the 28 px left
                // waits for the next move.
                while ((distance = (float) Math.hypot(x - lastX, y - lastY)) >= stampSize) {
                    float t = stampSize / distance;
                    stamp(lastX + (x - lastX) * t, lastY + (y - lastY) * t);
                }
                break;
        }
        // Up, cancel and other actions add nothing, but they are still claimed.
        return true;
    }

    private void stamp(float x, float y) {
        strokes.get(strokes.size() - 1).add(new Stamp(brush.get(nextPiece), x, y));
        // With three pieces the order runs 0, 1, 2, 0, and so on.
        nextPiece = (nextPiece + 1) % brush.size();
        lastX = x;
        lastY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = stampSize / 2;
        for (List<Stamp> stroke : strokes) {
            for (Stamp stamp : stroke) {
                // Stamps are drawn in stroke order, so later ones cover earlier ones where they
                // overlap.
                stampRect.set(stamp.x - half, stamp.y - half, stamp.x + half, stamp.y + half);
                canvas.drawBitmap(stamp.piece, null, stampRect, null);
            }
        }
    }
}
