/*
 * Changes the view's translation, scale and rotation properties from finger positions, which
 * toParent gives in parent coordinates. One finger moves the view step by step from the last
 * point. Two fingers set the properties outright from values saved when the second finger landed,
 * so each move is measured from the start of the pinch. Every event is then passed to the callback
 * and consumed.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger, and scales and rotates it with two. Finger
 * positions are taken in the parent's coordinates, so the view's own transform does not skew
 * them. Every event is passed on to the callback.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private final TouchCallback callback;

    private float lastX, lastY;
    private float startDistance, startAngle, startMidX, startMidY;
    /**
     * The view's scale, rotation and translation when the pinch began; the two-finger case adds
     * the fingers' change to these.
     */
    private float startScale, startRotation, startTransX, startTransY;

    public MultiTouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] down = toParent(view, event, 0);
                lastX = down[0];
                lastY = down[1];
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    float[] a = toParent(view, event, 0);
                    float[] b = toParent(view, event, 1);
                    startDistance = distance(a, b);
                    startAngle = angle(a, b);
                    startMidX = (a[0] + b[0]) / 2;
                    startMidY = (a[1] + b[1]) / 2;
                    // Only scaleX is saved, and both axes are later set from it.
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                    startTransX = view.getTranslationX();
                    startTransY = view.getTranslationY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down carries on the drag from where it is now.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                float[] rest = toParent(view, event, keep);
                lastX = rest[0];
                lastY = rest[1];
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float[] a = toParent(view, event, 0);
                    float[] b = toParent(view, event, 1);
                    if (startDistance > 0) {
                        // Scale is relative to the start: 1.2 with fingers going from 200 to 300
                        // px apart gives 1.8.
                        float scale = startScale * distance(a, b) / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    // The view scales and turns about its own pivot; only the midpoint's shift
                    // from the start moves it.
                    view.setRotation(startRotation + angle(a, b) - startAngle);
                    view.setTranslationX(startTransX + (a[0] + b[0]) / 2 - startMidX);
                    view.setTranslationY(startTransY + (a[1] + b[1]) / 2 - startMidY);
                } else {
                    float[] p = toParent(view, event, 0);
                    // Uses finger 0, which after a lift is the finger left down.
                    view.setTranslationX(view.getTranslationX() + p[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + p[1] - lastY);
                    lastX = p[0];
                    lastY = p[1];
                }
                break;
        }
        if (callback != null) {
            // Called after the view has been changed, for every event, handled or not.
            callback.onTouched(view, event);
        }
        return true;
    }

    /**
     * Gives the finger position in parent coordinates: the view's matrix applies its translation,
     * scale and rotation, and left/top add its layout position. With left 100, translationX 20 and
     * no scale or turn, x 10 becomes 130. View coordinates would shift with each move and make the
     * drag shake.
     */
    private static float[] toParent(View view, MotionEvent event, int index) {
        float[] point = {event.getX(index), event.getY(index)};
        view.getMatrix().mapPoints(point);
        point[0] += view.getLeft();
        point[1] += view.getTop();
        return point;
    }

    private static float distance(float[] a, float[] b) {
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    private static float angle(float[] a, float[] b) {
        return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
    }
}
