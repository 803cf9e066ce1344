/*
 * Turns saved-picture paths and asset names into URI strings for the image loaders. It also gives
 * Universal Image Loader a downloader that opens the asset form from the app's assets.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.image;

import android.content.Context;

import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.model.FrameItem;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Addresses the image loader (Universal Image Loader) reads pictures from.
 */
public class FrameImageUrls {

    private static final String ASSET_PATH = "/android_asset/";

    /** A saved picture on storage. */
    public static String getImageUri(Context context, FrameItem item) {
        return "file://" + item.imagePath;
    }

    /**
     * The asset name inside folder as "/android_asset/folder/name"; folder may end in "/" or not.
     * Glide reads this path as an asset (StikerEdit); UIL reads it through {@link AssetDownloader}.
     */
    public static String getAssetUri(Context context, String folder, String name) {
        // Folder "frames" with name "a.png" gives "/android_asset/frames/a.png"; folder "frames/"
        // gives the same.
        return ASSET_PATH + (folder.endsWith("/") ? folder : folder + "/") + name;
    }

    /** UIL's downloader (MyApplication's configuration), also reading the asset paths above. */
    public static class AssetDownloader extends BaseImageDownloader {
        public AssetDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
            // This form has no URI scheme, so UIL hands it to this method rather than to its own
            // scheme handlers.
            if (imageUri.startsWith(ASSET_PATH)) {
                // Stripping the prefix leaves the asset-relative path, such as "frames/a.png",
                // which AssetManager.open expects.
                return context.getAssets().open(imageUri.substring(ASSET_PATH.length()));
            }
            return super.getStreamFromOtherSource(imageUri, extra);
        }
    }
}
