/*
 * Takes the per-channel max of the original and the threshold's red: where the threshold is 1
 * every channel and alpha become 1 (white), and where it is 0 the original passes unchanged.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/** Frame: the original; bitmap: its threshold. White where that is white, else the original colour. */
public class GPUImageDocumentFilter extends GPUImageTwoInputFilter {

	public GPUImageDocumentFilter() {
		super(GPUImageAdaptiveThresholdFilter.TWO_INPUTS +
				"void main() {\n" +
				"  float threshold = texture2D(inputImageTexture2, textureCoordinate2).r;\n" +
				"  gl_FragColor = max(texture2D(inputImageTexture, textureCoordinate), vec4(threshold));\n" +
				"}");
	}
}
