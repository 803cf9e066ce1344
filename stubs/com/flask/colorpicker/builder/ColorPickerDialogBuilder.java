/*
 * Stand-in for the colour picker dialog builder (ColorPickerDialogBuilder), which no
 * registry serves. Builds a small dialog: the title, a grid of colour swatches, OK and cancel.
 */
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Builder of the colour picker dialog. OK hands the selected colour, and a one-entry list of it, to
 * the OK listener.
 */
public class ColorPickerDialogBuilder {

    private final Context context;
    private String title;
    private int initialColor;
    private int density;
    private OnColorChangedListener changedListener;
    private OnColorSelectedListener selectedListener;
    private String okText;
    private ColorPickerClickListener okListener;
    private String cancelText;
    private DialogInterface.OnClickListener cancelListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Only the context form exists here; the library's builder also takes a theme.
     */
    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /** Colour selected when the dialog opens. */
    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** Wheel type; the swatch grid is the same for each. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /** Number of swatches in each row of the grid. */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        changedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        okText = text;
        okListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        cancelText = text;
        cancelListener = listener;
        return this;
    }

    /**
     * These set display options (sliders, colour edit field and its text colour, preview) this
     * small dialog doesn't have; they change nothing.
     */
    public ColorPickerDialogBuilder showColorEdit(boolean on) {
        return this;
    }

    public ColorPickerDialogBuilder showColorPreview(boolean on) {
        return this;
    }

    public ColorPickerDialogBuilder showAlphaSlider(boolean on) {
        return this;
    }

    public ColorPickerDialogBuilder showLightnessSlider(boolean on) {
        return this;
    }

    public ColorPickerDialogBuilder setColorEditTextColor(int color) {
        return this;
    }

    /** Builds the dialog. */
    public AlertDialog build() {
        // The picker is always this swatch grid, so the dialog has no wheel, sliders, preview or
        // edit field, whatever was set.
        final ColorPickerView picker = new ColorPickerView(context, density, initialColor, changedListener, selectedListener);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(picker)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int color = picker.getSelectedColor();
                        okListener.onClick(dialog, color, new Integer[]{color});
                    }
                })
                .setNegativeButton(cancelText, cancelListener)
                .create();
    }
}
