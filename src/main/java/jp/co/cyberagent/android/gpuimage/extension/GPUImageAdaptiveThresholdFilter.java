/*
 * Adaptive threshold as one two-input pass: red of the first texture is the blurred level, red of
 * the second the pixel's own, and the shader writes opaque black or white.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/** Frame: the blurred grayscale; bitmap: the grayscale. Darker than the blur by a margin: black, else white. */
public class GPUImageAdaptiveThresholdFilter extends GPUImageTwoInputFilter {

	static final String TWO_INPUTS = "precision mediump float;\n" +
			"varying vec2 textureCoordinate, textureCoordinate2;\n" +
			"uniform sampler2D inputImageTexture, inputImageTexture2;\n";

	public GPUImageAdaptiveThresholdFilter() {
		// step(edge, x) gives 1 when x ≥ edge, so blurred 0.6 with local 0.56 stays white, while
		// local 0.54 falls under 0.55 and turns black.
		super(TWO_INPUTS +
				"void main() {\n" +
				"  float blurred = texture2D(inputImageTexture, textureCoordinate).r;\n" +
				"  float local = texture2D(inputImageTexture2, textureCoordinate2).r;\n" +
				"  gl_FragColor = vec4(vec3(step(blurred - 0.05, local)), 1.0);\n" +
				"}");
	}
}
