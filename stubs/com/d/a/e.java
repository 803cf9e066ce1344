/*
 * Stand-in for the colour picker's colour-selected listener (com.d.a.e, as StikerEdit names it).
 */
package com.d.a;

/** Told when a colour is selected. */
public interface e {

    void a(int selectedColor);
}
