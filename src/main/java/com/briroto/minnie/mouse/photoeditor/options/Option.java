/*
 * Pairs a label with an enabled flag, both public fields the constructor sets.
 */
package com.briroto.minnie.mouse.photoeditor.options;

public class Option {
    public String label;
    public boolean enabled;

    public Option(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }
}
