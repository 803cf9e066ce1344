/*
 * Stand-in for the pinch-zoom touch handler (ImageMatrixTouchHandler), which no registry serves.
 */
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch listener for an ImageView: one finger moves the image, two fingers pinch to scale it. It
 * switches the view to a matrix scale type, starting from the matrix the image is shown with.
 */
public class ImageMatrixTouchHandler implements View.OnTouchListener {

    private final Matrix matrix = new Matrix();
    private final Matrix start = new Matrix();
    private float startX, startY, midX, midY, startDistance;
    private boolean zooming;

    public ImageMatrixTouchHandler(Context context) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                matrix.set(view.getImageMatrix());
                view.setScaleType(ImageView.ScaleType.MATRIX);
                view.setImageMatrix(matrix);
                start.set(matrix);
                startX = event.getX();
                startY = event.getY();
                zooming = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                start.set(matrix);
                startDistance = distance(event);
                midX = (event.getX(0) + event.getX(1)) / 2;
                midY = (event.getY(0) + event.getY(1)) / 2;
                zooming = startDistance > 10;
                break;
            case MotionEvent.ACTION_MOVE:
                matrix.set(start);
                if (zooming) {
                    float scale = distance(event) / startDistance;
                    matrix.postScale(scale, scale, midX, midY);
                } else if (event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                }
                view.setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the remaining finger moves on from where the image now is
                zooming = false;
                start.set(matrix);
                int left = event.getActionIndex() == 0 ? 1 : 0;
                startX = event.getX(left);
                startY = event.getY(left);
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
