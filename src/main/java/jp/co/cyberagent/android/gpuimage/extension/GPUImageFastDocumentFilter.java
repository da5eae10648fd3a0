/*
 * Splices a result into the fast threshold shader: where c's lightness is at least mean − 0.05,
 * white, else c's own colour.
 */
package jp.co.cyberagent.android.gpuimage.extension;

/** The document in one pass: by its lightness against the neighbours' mean, white or its own colour. */
public class GPUImageFastDocumentFilter extends GPUImageFastAdaptiveThresholdFilter {

	public GPUImageFastDocumentFilter(float blurSize) {
		super(blurSize, "max(c, vec4(step(mean - 0.05, " + GPUImageLightGrayscaleFilter.LIGHTNESS + ")))");
	}
}
