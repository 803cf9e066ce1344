/*
 * Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage.GPUImage), whose GL renderer can't run
 * here. Only what MagicActivity calls: set the image, set the lookup filter, read the result, which
 * the filter works out on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Holds an image and a lookup filter, and returns the image with the filter applied.
 */
public class GPUImage {

    private Bitmap image;
    private GPUImageLookupFilter filter;

    public GPUImage(Context context) {
    }

    /** Sets the image the filter is applied to. */
    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    /** Returns a new bitmap: the image with the filter applied. */
    public Bitmap getBitmapWithFilterApplied() {
        // Without a setFilter call this throws NullPointerException, whereas GPUImage starts with
        // a pass-through filter.
        return filter.apply(image);
    }
}
