/*
 * Stand-in for the colour picker dialog's OK-button listener (ColorPickerClickListener).
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/** Told the chosen colour, and the list of chosen colours, when OK is tapped. */
public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
