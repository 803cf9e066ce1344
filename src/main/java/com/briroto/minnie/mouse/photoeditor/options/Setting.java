/*
 * Holds text and a visibility flag in public fields, with no constructor.
 */
package com.briroto.minnie.mouse.photoeditor.options;

public class Setting {
    /**
     * Starts null until assigned directly.
     */
    public String text;
    public boolean visible = false;
}
