/*
 * Stand-in for GPUImage's lookup filter (GPUImageLookupFilter). Applies the lookup
 * table on the CPU, the way the GL shader does.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Lookup-table colour filter. The table is the standard 8x8-tile layout: 64 blue slices, each a tile
 * with red along x and green along y, scaled to the table bitmap's size (512x512 has tiles of
 * 64x64, 64x64 has tiles of 8x8).
 */
public class GPUImageLookupFilter {

    private Bitmap table;

    /** Sets the lookup table bitmap. */
    public void setBitmap(Bitmap bitmap) {
        table = bitmap;
    }

    /** Returns a new bitmap with every pixel of image mapped through the table; alpha is kept. */
    Bitmap apply(Bitmap image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        int tw = table.getWidth();
        int th = table.getHeight();
        int[] lut = new int[tw * th];
        table.getPixels(lut, 0, tw, 0, 0, tw, th);
        map(pixels, lut, tw, th);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Maps ARGB pixels in place through the tw x th table lut. */
    static void map(int[] pixels, int[] lut, int tw, int th) {
        // Tile size follows the table bitmap here, while the shader's offsets assume a 512-pixel
        // table, so other table sizes map differently there.
        float tileW = tw / 8f;
        float tileH = th / 8f;
        float[] c1 = new float[3];
        float[] c2 = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float r = ((p >> 16) & 0xff) / 255f;
            float g = ((p >> 8) & 0xff) / 255f;
            float blue = (p & 0xff) / 255f * 63f;
            int s1 = (int) Math.floor(blue);
            int s2 = (int) Math.ceil(blue);
            // Inside a tile, red and green run from the first pixel's centre to the last one's.
            float x = (tileW - 1) * r;
            float y = (tileH - 1) * g;
            sample(lut, tw, th, (s1 % 8) * tileW + x, (s1 / 8) * tileH + y, c1);
            sample(lut, tw, th, (s2 % 8) * tileW + x, (s2 / 8) * tileH + y, c2);
            float f = blue - s1;
            int nr = Math.round(c1[0] + (c2[0] - c1[0]) * f);
            int ng = Math.round(c1[1] + (c2[1] - c1[1]) * f);
            int nb = Math.round(c1[2] + (c2[2] - c1[2]) * f);
            // No intensity blend follows, so this matches GPUImageLookupFilter only at its default
            // intensity of 1.
            pixels[i] = (p & 0xff000000) | (nr << 16) | (ng << 8) | nb;
        }
    }

    /** Bilinear sample of lut at pixel-centre coordinates (x, y); writes r, g, b into rgb. */
    private static void sample(int[] lut, int tw, int th, float x, float y, float[] rgb) {
        int x0 = Math.min((int) x, tw - 1);
        int y0 = Math.min((int) y, th - 1);
        int x1 = Math.min(x0 + 1, tw - 1);
        int y1 = Math.min(y0 + 1, th - 1);
        float fx = x - x0;
        float fy = y - y0;
        for (int k = 0; k < 3; k++) {
            int shift = 16 - 8 * k;
            float top = lerp((lut[y0 * tw + x0] >> shift) & 0xff, (lut[y0 * tw + x1] >> shift) & 0xff, fx);
            float bottom = lerp((lut[y1 * tw + x0] >> shift) & 0xff, (lut[y1 * tw + x1] >> shift) & 0xff, fx);
            rgb[k] = lerp(top, bottom, fy);
        }
    }

    private static float lerp(float a, float b, float f) {
        return a + (b - a) * f;
    }
}
