package com.briroto.minnie.mouse.photoeditor.Idea;

/**
 * One app in the more-apps lists: its name, logo address, package and picture address.
 */
public class IdeaItem {
    private final String name;
    private final String logo;
    private final String packageName;
    private final String image;

    public IdeaItem(String name, String logo, String packageName, String image) {
        this.name = name;
        this.logo = logo;
        this.packageName = packageName;
        this.image = image;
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

    public String getImage() {
        return image;
    }
}
