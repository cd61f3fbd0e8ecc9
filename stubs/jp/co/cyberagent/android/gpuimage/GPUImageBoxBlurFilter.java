/* Stand-in for GPUImage 1.x's filter of that name: it keeps its values (see GPUImageFilter). */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBoxBlurFilter extends GPUImageFilter {

    public GPUImageBoxBlurFilter(float blurSize) {
        super(blurSize);
    }
}
