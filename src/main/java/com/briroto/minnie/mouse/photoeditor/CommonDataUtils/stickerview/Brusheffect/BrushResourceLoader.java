/*
 * Reads brush bitmaps from the app's assets through one shared instance. Each getBrushRes call
 * opens and decodes the pieces again and returns a new list, which
 * OverlayBrushView.setBrushResFoundMap takes as the brush to stamp.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the pieces of the magic brushes from assets. Brush n (list position n - 1, thumbnail
 * brushthumb/bn.png) is made of the pieces brush/bn/1.png to brush/bn/3.png, which the overlay
 * stamps in turn along a stroke.
 */
public class BrushResourceLoader {

    /**
     * Every brush is read as exactly three pieces, 1.png to 3.png.
     */
    private static final int PIECES = 3;
    private static BrushResourceLoader instance;

    private final Context context;

    private BrushResourceLoader(Context context) {
        // The shared instance keeps the application context, so it never holds on to a screen.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so two threads cannot build two instances; the first caller's context serves
     * all later calls.
     */
    public static synchronized BrushResourceLoader getInstance(Context context) {
        if (instance == null) {
            instance = new BrushResourceLoader(context);
        }
        return instance;
    }

    /** The pieces of the brush at this list position; a piece that cannot be read is left out. */
    public List<Bitmap> getBrushRes(int position) {
        List<Bitmap> pieces = new ArrayList<>();
        for (int i = 1; i <= PIECES; i++) {
            // Position 0 opens brush/b1/1.png through brush/b1/3.png; try-with-resources closes
            // each stream even when decoding fails.
            try (InputStream in = context.getAssets().open("brush/b" + (position + 1) + "/" + i + ".png")) {
                Bitmap piece = BitmapFactory.decodeStream(in);
                if (piece != null) {
                    pieces.add(piece);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return pieces;
    }
}
