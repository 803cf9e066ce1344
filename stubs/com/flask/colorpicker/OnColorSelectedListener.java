/*
 * Stand-in for the colour picker's colour-selected listener (OnColorSelectedListener).
 */
package com.flask.colorpicker;

/** Told when a colour is selected. */
public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}
