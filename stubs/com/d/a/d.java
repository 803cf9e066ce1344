/*
 * Stand-in for the colour picker's colour-changed listener (com.d.a.d, as StikerEdit names it).
 */
package com.d.a;

/** Told each time the picked colour changes. */
public interface d {

    void a(int selectedColor);
}
