/*
 * Adds itself to the activity's content frame on the first run and afterwards only switches its
 * visibility, so one instance can be shown and hidden many times.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.progressview;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * An indeterminate spinner centred over the activity's content.
 */
public class ProgressBarView extends ProgressBar {
    private final Activity activity;

    public ProgressBarView(Activity activity) {
        super(activity);
        this.activity = activity;
        setIndeterminate(true);
    }

    public void setColor(int color) {
        // mutate gives this bar its own drawable state, so the tint does not reach other progress
        // bars sharing the drawable.
        getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Shows the spinner, adding it over the content the first time. */
    public void run() {
        if (getParent() == null) {
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        setVisibility(VISIBLE);
    }

    public void stop() {
        // GONE keeps the view attached, so the next run reuses it without adding it again.
        setVisibility(GONE);
    }
}
