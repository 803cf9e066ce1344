/*
 * Holds the storage path of one saved picture.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.model;

/**
 * One saved picture in My Works and the viewer; passed between them as JSON (Gson).
 */
public class FrameItem {
    public String imagePath;
}
