/* Stand-in for GPUImage 1.x's filter of that name: it keeps its values (see GPUImageFilter). */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {

    public GPUImageHueFilter(float hue) {
        super(hue);
    }
}
