/* Stand-in for GPUImage 1.x's filter of that name: it keeps its values (see GPUImageFilter). */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageVignetteFilter extends GPUImageFilter {

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
        super(center.x, center.y, color[0], color[1], color[2], start, end);
    }
}
