/*
 * Pairs a badge name with an active flag, both public fields the constructor sets.
 */
package com.briroto.minnie.mouse.photoeditor.options;

public class Badge {
    public String name;
    public boolean active;

    public Badge(String name, boolean active) {
        this.name = name;
        this.active = active;
    }
}
