/*
 * Stand-in for GPUImage 1.x, a GPU renderer that can't run here: it keeps the image that its view
 * loaded and hands back a copy of it, as no filter is rendered on a GPU.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {

    public enum ScaleType { CENTER_INSIDE }

    Bitmap image;

    public Bitmap getBitmapWithFilterApplied() {
        // Unfiltered copy; the real one renders the set filter.
        return image.copy(image.getConfig(), true);
    }
}
