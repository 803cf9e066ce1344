/*
 * Holds one entry of the more-apps lists as three final strings, which IdeaAdapter reads through
 * the getters to show a name and a logo.
 */
package com.briroto.minnie.mouse.photoeditor.Idea;

/**
 * One app in the more-apps lists: its name, logo address and package (the entry's picture
 * address is handed in but nothing shows it).
 */
public class IdeaItem {
    private final String name;
    private final String logo;
    private final String packageName;

    /**
     * The fields are final and set only here, so an item never changes once built and can be
     * shared between lists.
     */
    public IdeaItem(String name, String logo, String packageName, String image) {
        this.name = name;
        this.logo = logo;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getPackageName() {
        return packageName;
    }
}
