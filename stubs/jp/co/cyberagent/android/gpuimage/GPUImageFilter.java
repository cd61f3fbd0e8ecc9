/*
 * Stand-in for GPUImage 1.x's filter: it keeps the values that it is built with; nothing is
 * rendered.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    public final float[] values;

    public GPUImageFilter(float... values) {
        this.values = values;
    }
}
