/*
 * Shows an ImageView's drawable through baseMatrix, which fits it to the view, followed by
 * zoomMatrix, which holds the user's pinch and drag in view coordinates. The constructor puts the
 * view in MATRIX mode and installs the helper as its touch and layout listener. update rebuilds
 * baseMatrix when the drawable or the view size changes and keeps the zoom. Every change ends in
 * apply, which clamps zoomMatrix and sets the combined matrix on the view.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch to zoom (1x to 3x) and drag of the photo in an ImageView. The photo is first placed by
 * the chosen scale type (CENTER_INSIDE, or else fitted to the view); the zoom is applied on top
 * through the view's image matrix.
 */
public class PhotoZoomHelper implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MAX_ZOOM = 3f;

    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Holds only even scales and translations, so its x scale is the zoom factor that currentZoom
     * reads.
     */
    private final Matrix zoomMatrix = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float lastX, lastY;

    public PhotoZoomHelper(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float zoom = currentZoom();
                        // The factor is cut so the zoom stays between 1 and 3. At zoom 2.5, a
                        // pinch factor of 1.5 becomes 1.2, ending at 3.
                        float factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, detector.getScaleFactor()));
                        zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        apply();
                        return true;
                    }
                });
    }

    /** How the photo is placed before any zoom. */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        // Only CENTER_INSIDE differs; any other type fits the photo. The view itself stays in
        // MATRIX mode.
        update();
    }

    /** Places the current drawable afresh for the view's size; call after the photo changes. */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            // A 2000 x 1000 photo in a 1000 x 800 area gets min(0.5, 0.8) = 0.5, so it shows at
            // 1000 x 500 and is moved down 150.
            float scale = Math.min(viewWidth / width, viewHeight / height);
            if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                // CENTER_INSIDE never enlarges: a 400 x 300 photo in that area stays 400 x 300,
                // offset to (300, 250).
                scale = Math.min(scale, 1f);
            }
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
        }
        // With no drawable, or before layout, baseMatrix stays the identity; the zoom is kept
        // either way.
        apply();
    }

    /** Drops the zoom and shows the whole photo again. */
    public void reset() {
        zoomMatrix.reset();
        apply();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fed first, so isInProgress below reflects this event.
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_POINTER_DOWN) {
            // New fingers or a lift reset the anchor so the drag does not jump; when finger 0
            // lifts, finger 1 carries on.
            int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(index);
            lastY = event.getY(index);
        } else if (action == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            lastX = event.getX();
            lastY = event.getY();
            apply();
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change refits the photo; moves alone keep the fit.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    private float currentZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the photo centred where it is smaller than the view and its edges at the view's edges otherwise. */
    private void apply() {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            Matrix matrix = new Matrix(baseMatrix);
            // This first pass finds where base then zoom put the photo, so the correction can be
            // worked out.
            matrix.postConcat(zoomMatrix);
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            // The correction goes into zoomMatrix itself, so it holds for later gestures. At zoom
            // 1 the fitted photo fits the view, so a drag there springs back.
            zoomMatrix.postTranslate(shift(rect.left, rect.right, viewWidth), shift(rect.top, rect.bottom, viewHeight));
        }
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(matrix);
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            // A photo narrower than the view is centred: spanning 100 to 500 in 1000 gives 200,
            // moving it to 300 to 700.
            return (size - (end - start)) / 2 - start;
        }
        // Larger than the view: a gap at the start pulls it back (for example, 50 to 1550 gives
        // -50), and a gap at the end pushes it forward.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
