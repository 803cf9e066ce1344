/*
 * Stand-in for the colour picker dialog builder (com.d.a.a.b, as StikerEdit names it), which no
 * registry serves. Builds a small dialog: the title, a grid of colour swatches, OK and cancel.
 */
package com.d.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.d.a.c_2;
import com.d.a.d;
import com.d.a.e;

/**
 * Builder of the colour picker dialog. OK hands the selected colour, and a one-entry list of it, to
 * the OK listener.
 */
public class b {

    private final Context context;
    private String title;
    private int initialColor;
    private int density;
    private d changedListener;
    private e selectedListener;
    private String okText;
    private a okListener;
    private String cancelText;
    private DialogInterface.OnClickListener cancelListener;

    private b(Context context) {
        this.context = context;
    }

    public static b a(Context context) {
        return new b(context);
    }

    public b a(String title) {
        this.title = title;
        return this;
    }

    /** Colour selected when the dialog opens. */
    public b a(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** Wheel type; the swatch grid is the same for each. */
    public b a(c_2.a wheelType) {
        return this;
    }

    /** Number of swatches in each row of the grid. */
    public b b(int density) {
        this.density = density;
        return this;
    }

    public b a(d listener) {
        changedListener = listener;
        return this;
    }

    public b a(e listener) {
        selectedListener = listener;
        return this;
    }

    public b a(String text, a listener) {
        okText = text;
        okListener = listener;
        return this;
    }

    public b a(String text, DialogInterface.OnClickListener listener) {
        cancelText = text;
        cancelListener = listener;
        return this;
    }

    /**
     * c, d, a and b with a flag, and c with a colour, set display options (sliders, colour edit
     * field and its text colour, preview) this small dialog doesn't have; they change nothing.
     */
    public b c(boolean on) {
        return this;
    }

    public b d(boolean on) {
        return this;
    }

    public b a(boolean on) {
        return this;
    }

    public b b(boolean on) {
        return this;
    }

    public b c(int color) {
        return this;
    }

    /** Builds the dialog. */
    public AlertDialog a() {
        final c_2 picker = new c_2(context, density, initialColor, changedListener, selectedListener);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(picker)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int color = picker.getSelectedColor();
                        okListener.a(dialog, color, new Integer[]{color});
                    }
                })
                .setNegativeButton(cancelText, cancelListener)
                .create();
    }
}
