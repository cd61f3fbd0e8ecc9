/*
 * Stand-in for GPUImage 1.x's view: it shows the image that it loads, as it is, and keeps the
 * filter last set on it.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GPUImageView extends ImageView {

    private final GPUImage gpuImage = new GPUImage();
    private GPUImageFilter filter;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            gpuImage.image = BitmapFactory.decodeStream(in);
            setImageBitmap(gpuImage.image);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        setScaleType(ScaleType.valueOf(scaleType.name()));
    }

    /**
     * Only stores the filter, unlike GPUImage's view, which also passes it to its renderer and
     * redraws the picture with it.
     */
    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }
}
