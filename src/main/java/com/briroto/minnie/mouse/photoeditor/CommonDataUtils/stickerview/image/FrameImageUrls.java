package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.image;

import android.content.Context;

import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.model.FrameItem;

/**
 * Addresses the image loader (Universal Image Loader) reads pictures from.
 */
public class FrameImageUrls {

    /** A saved picture on storage. */
    public static String getImageUri(Context context, FrameItem item) {
        return "file://" + item.imagePath;
    }

    /** The asset name inside folder; folder may end in "/" or not. */
    public static String getAssetUri(Context context, String folder, String name) {
        return "assets://" + (folder.endsWith("/") ? folder : folder + "/") + name;
    }
}
