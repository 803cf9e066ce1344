/*
 * Stand-in for the colour picker view (com.flask.colorpicker.ColorPickerView), which no
 * registry serves. Instead of a wheel it shows a grid of colour swatches.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Grid of colour swatches: a row of greys from white to black, then rows of density hues in light,
 * full and dark shades. Tapping a swatch selects it and tells both listeners.
 */
public class ColorPickerView extends LinearLayout {

    /** Wheel type the caller asks for; the grid looks the same for each. */
    public enum WHEEL_TYPE {
        /**
         * Only FLOWER exists here; the library also has CIRCLE, and there the type changes how the
         * wheel is drawn.
         */
        FLOWER
    }

    private final float dp;
    private int selected;
    private View selectedView;
    private final OnColorChangedListener changedListener;
    private final OnColorSelectedListener selectedListener;

    /**
     * Takes density, initial colour and both listeners at construction, while the library's view
     * is built from a context and attributes.
     */
    public ColorPickerView(Context context, int density, int initialColor,
            OnColorChangedListener changedListener, OnColorSelectedListener selectedListener) {
        super(context);
        this.changedListener = changedListener;
        this.selectedListener = selectedListener;
        setOrientation(VERTICAL);
        dp = getResources().getDisplayMetrics().density;
        int pad = (int) (8 * dp);
        setPadding(pad, pad, pad, pad);
        selected = initialColor;
        float[][] shades = {{0.4f, 1f}, {1f, 1f}, {1f, 0.6f}};
        int[] row = new int[density];
        for (int i = 0; i < density; i++) {
            int v = 255 - 255 * i / (density - 1);
            row[i] = Color.rgb(v, v, v);
        }
        addRow(row);
        for (float[] shade : shades) {
            row = new int[density];
            for (int i = 0; i < density; i++) {
                row[i] = Color.HSVToColor(new float[]{360f * i / density, shade[0], shade[1]});
            }
            addRow(row);
        }
    }

    /** The selected colour; before any tap, the initial colour. */
    public int getSelectedColor() {
        return selected;
    }

    private void addRow(int[] colors) {
        LinearLayout row = new LinearLayout(getContext());
        for (final int color : colors) {
            final View swatch = new View(getContext());
            LayoutParams lp = new LayoutParams(0, (int) (32 * dp), 1);
            lp.setMargins((int) (2 * dp), (int) (2 * dp), (int) (2 * dp), (int) (2 * dp));
            row.addView(swatch, lp);
            mark(swatch, color, color == selected);
            if (color == selected) {
                selectedView = swatch;
            }
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedView != null) {
                        mark(selectedView, selected, false);
                    }
                    selected = color;
                    selectedView = swatch;
                    mark(swatch, color, true);
                    changedListener.onColorChanged(color);
                    selectedListener.onColorSelected(color);
                }
            });
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Fills the swatch with color; a selected swatch gets a contrasting ring. */
    private void mark(View swatch, int color, boolean on) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        if (on) {
            boolean light = Color.red(color) + Color.green(color) + Color.blue(color) > 384;
            bg.setStroke((int) (3 * dp), light ? Color.BLACK : Color.WHITE);
        }
        swatch.setBackground(bg);
    }
}
