/*
 * Stand-in for the colour picker's colour-changed listener (OnColorChangedListener).
 */
package com.flask.colorpicker;

/** Told each time the picked colour changes. */
public interface OnColorChangedListener {

    void onColorChanged(int selectedColor);
}
