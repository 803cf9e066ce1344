/*
 * Builds 4x5 colour matrices for picture adjustments, each returned as a ColorMatrixColorFilter
 * for a view or paint to apply. Every matrix leaves alpha untouched.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.colorfilter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the adjustment bars. Each value runs from -100 to 100, and 0 leaves the
 * image unchanged.
 */
public class ColorFilterUtils {

    /** Adds value to each of red, green and blue (out of 255). */
    public static ColorFilter brightnessFilter(int value) {
        // The fifth column is an offset added after the multiply, so value 50 turns a channel of
        // 100 into 150. Results past 255 are clamped.
        return new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
    }

    /** Spreads the channels away from mid grey (128): -100 gives flat grey, 100 doubles contrast. */
    public static ColorFilter contrastFilter(int value) {
        // value 50 gives scale 1.5 and offset -64, so a channel of 200 becomes 236 while 128 stays
        // 128.
        float scale = (100 + value) / 100f;
        float offset = 128 * (1 - scale);
        return new ColorMatrixColorFilter(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
    }

    /** -100 gives grey scale, 100 doubles the saturation. */
    public static ColorFilter saturationFilter(int value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation((100 + value) / 100f);
        return new ColorMatrixColorFilter(matrix);
    }

    /** Multiplies the channels by 2 to the power value / 100: one stop darker to one stop brighter. */
    public static ColorFilter exposureFilter(float value) {
        // value 100 gives 2, -100 gives 0.5 and 0 gives 1.
        float scale = (float) Math.pow(2, value / 100f);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(scale, scale, scale, 1);
        return new ColorMatrixColorFilter(matrix);
    }

    /** Turns the hue round the colour wheel: value / 100 * 180 degrees, keeping luminance. */
    public static ColorFilter hueFilter(float value) {
        double angle = Math.toRadians(value / 100f * 180f);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // These are luminance weights for red, green and blue, and the matrix is built around them
        // so the weighted sum holds while the hue turns. At angle 0 the matrix is the identity.
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return new ColorMatrixColorFilter(new float[]{
                lr + cos * (1 - lr) + sin * -lr, lg + cos * -lg + sin * -lg, lb + cos * -lb + sin * (1 - lb), 0, 0,
                lr + cos * -lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb + cos * -lb + sin * -0.283f, 0, 0,
                lr + cos * -lr + sin * -(1 - lr), lg + cos * -lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Tints the image by scaling each channel by the given colour's share of 255; white is neutral. */
    public static ColorFilter temperatureFilter(int red, int green, int blue) {
        ColorMatrix matrix = new ColorMatrix();
        // A colour from the seek bar's cool end, rgb(150, 200, 255), scales red by about 0.59 and
        // green by about 0.78 and leaves blue as it is, so the picture turns bluer.
        matrix.setScale(red / 255f, green / 255f, blue / 255f, 1);
        return new ColorMatrixColorFilter(matrix);
    }
}
