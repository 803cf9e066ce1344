/*
 * Pairs a title with a checked flag, both public fields the constructor sets.
 */
package com.briroto.minnie.mouse.photoeditor.options;

public class Preset {
    public String title;
    public boolean checked;

    public Preset(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }
}
