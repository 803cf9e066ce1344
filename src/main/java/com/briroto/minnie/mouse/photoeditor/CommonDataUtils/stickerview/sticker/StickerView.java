/*
 * Keeps one Matrix that maps the bitmap onto the layer, and drawing, hit tests and gestures all
 * use it. setBitmap and onSizeChanged fit a new bitmap once the layer has a size, onDraw draws
 * through the matrix, and onTouchEvent changes it. One finger moves the bitmap step by step; two
 * fingers rebuild the matrix from a snapshot taken when the second finger lands.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A full-size layer that draws one bitmap. The user drags it with one finger and scales and
 * rotates it with two. In edit state it shows a frame and a delete control at its top-left
 * corner. Touches that miss the bitmap fall through to the views below.
 */
public class StickerView extends View {

    /** Told when the delete control is tapped, and when the sticker is touched. */
    public interface StickerOperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);
    }

    /**
     * Maps bitmap pixels to layer coordinates. The frame, the delete control and onBitmap all read
     * it, so they follow every move, scale and turn.
     */
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the delete control in pixels (12 dp); drawing and hit-testing share it.
     */
    private final float controlRadius;
    private Bitmap bitmap;
    private boolean inEdit;
    /**
     * Set once the current bitmap has had its first fit, so later size changes keep the user's
     * moves.
     */
    private boolean placed;
    private StickerOperationListener operationListener;

    private float lastX, lastY;
    private float startDistance, startAngle, startMidX, startMidY;
    private final Matrix startMatrix = new Matrix();

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        controlRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        controlPaint.setStrokeWidth(2 * density);
    }

    /** The bitmap shown; it is centred in the layer, at most half the layer's size. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed gives the new bitmap a fresh fit. If the layer has no size yet,
        // onSizeChanged does the fit later.
        placed = false;
        place();
        invalidate();
    }

    /** In edit state the frame and the delete control are drawn. */
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // On a 1080 x 1920 layer, an 800 x 600 bitmap gets min(0.675, 1.6) = 0.675, so it shows at
        // 540 x 405 and is moved to (270, 757.5). The cap of 1 keeps small bitmaps at their own
        // size.
        float scale = Math.min(1f, Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] corners = corners();
            // Joins each corner to the next, with the index wrapping to close the outline. The
            // corners come from the matrix, so the frame turns with the bitmap.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], framePaint);
            }
            float x = corners[0], y = corners[1], arm = controlRadius / 2;
            // controlPaint keeps its default fill style, so the circle is solid and the stroke
            // width applies only to the cross.
            controlPaint.setColor(Color.RED);
            canvas.drawCircle(x, y, controlRadius, controlPaint);
            controlPaint.setColor(Color.WHITE);
            canvas.drawLine(x - arm, y - arm, x + arm, y + arm, controlPaint);
            canvas.drawLine(x - arm, y + arm, x + arm, y - arm, controlPaint);
        }
    }

    /** The bitmap's corners on screen, clockwise from top-left, as x,y pairs. */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    private boolean onDeleteControl(float x, float y) {
        float[] corners = corners();
        // Only the mapped top-left corner counts, so most of the control lies outside the bitmap;
        // that is why it is tested before onBitmap.
        return Math.hypot(x - corners[0], y - corners[1]) <= controlRadius;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back through the inverse lets it be tested against the plain bitmap
        // rectangle, which still works once the bitmap is turned.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inEdit && onDeleteControl(event.getX(), event.getY())) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                if (!onBitmap(event.getX(), event.getY())) {
                    // Returning false here gives up the gesture, so the touch reaches the views
                    // below.
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                if (operationListener != null) {
                    operationListener.onEdit(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger does not reset the
                // snapshot.
                if (event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startMidX = (event.getX(0) + event.getX(1)) / 2;
                    startMidY = (event.getY(0) + event.getY(1)) / 2;
                    startMatrix.set(matrix);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of the first two fingers lifts, the other becomes the drag anchor at
                // its current spot, so the sticker does not jump.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    // Rebuilding from the snapshot on each move keeps rounding from piling up.
                    // Fingers 100 px apart at the start and 150 px now give scale 1.5 about their
                    // midpoint.
                    matrix.set(startMatrix);
                    matrix.postTranslate(midX - startMidX, midY - startMidY);
                    if (startDistance > 0) {
                        float scale = distance(event) / startDistance;
                        matrix.postScale(scale, scale, midX, midY);
                    }
                    // The change in angle turns the bitmap about the midpoint. A jump across the
                    // ±180 boundary is off by a full turn and draws the same.
                    matrix.postRotate(angle(event) - startAngle, midX, midY);
                } else {
                    // getX reads finger 0, which after a lift is the finger left down.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        // Degrees from finger 0 to finger 1, between -180 and 180.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
