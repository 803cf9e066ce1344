/*
 * Lets a screen react to touches on a view that MultiTouchListener moves, after the view has been
 * changed.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told of every touch event a {@link MultiTouchListener} handles.
 */
public interface TouchCallback {

    void onTouched(View view, MotionEvent event);
}
