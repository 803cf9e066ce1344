/*
 * Stand-in for the colour picker dialog's OK-button listener (com.d.a.a.a, as StikerEdit names it).
 */
package com.d.a.a;

import android.content.DialogInterface;

/** Told the chosen colour, and the list of chosen colours, when OK is tapped. */
public interface a {

    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
