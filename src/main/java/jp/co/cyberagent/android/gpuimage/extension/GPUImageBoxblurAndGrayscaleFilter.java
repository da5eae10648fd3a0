/*
 * Box-blurs an image by the given blur size and then turns the blurred result to grayscale, as one
 * filter group that runs its two filters in the order they are added.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

public class GPUImageBoxblurAndGrayscaleFilter extends GPUImageFilterGroup{

    public GPUImageBoxblurAndGrayscaleFilter(float blurSize) {
        super();

        GPUImageBoxBlurFilter boxBlurFilter = new GPUImageBoxBlurFilter();
        boxBlurFilter.setBlurSize(blurSize);
        addFilter(boxBlurFilter);
        
        GPUImageGrayscaleFilter grayScaleFilter = new GPUImageGrayscaleFilter();
        addFilter(grayScaleFilter);
    }

}
