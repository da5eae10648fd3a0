/*
 * Samples the pixel and its eight 3x3 neighbours in one shader, averages the neighbours' luminance
 * with the weights W, and splices a GLSL result expression over c, mean and W into gl_FragColor,
 * which lets the document variant reuse the same sampling.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter;

/** The adaptive threshold in one pass, against the mean of the 8 neighbours blurSize pixels away. */
public class GPUImageFastAdaptiveThresholdFilter extends GPUImage3x3TextureSamplingFilter {

	public GPUImageFastAdaptiveThresholdFilter(float blurSize) {
		// Default result: white where the pixel's luminance is at least mean − 0.05, else black;
		// for example, mean 0.6 and pixel 0.54 give black.
		this(blurSize, "vec4(vec3(step(mean - 0.05, dot(c.rgb, W))), 1.0)");
	}

	/** result: of the pixel c, the neighbours' mean luminance and the weights W */
	GPUImageFastAdaptiveThresholdFilter(float blurSize, String result) {
		// dot is linear, so dot(sum.rgb, W) / 8 equals the mean of the eight neighbours'
		// luminances; the centre pixel c is left out of it.
		super("precision mediump float;\n" +
				"varying vec2 textureCoordinate, leftTextureCoordinate, rightTextureCoordinate,\n" +
				"  topTextureCoordinate, topLeftTextureCoordinate, topRightTextureCoordinate,\n" +
				"  bottomTextureCoordinate, bottomLeftTextureCoordinate, bottomRightTextureCoordinate;\n" +
				"uniform sampler2D inputImageTexture;\n" +
				"const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
				"vec4 at(vec2 p) { return texture2D(inputImageTexture, p); }\n" +
				"void main() {\n" +
				"  vec4 c = at(textureCoordinate);\n" +
				"  vec4 sum = at(leftTextureCoordinate) + at(rightTextureCoordinate) + at(topTextureCoordinate)\n" +
				"    + at(topLeftTextureCoordinate) + at(topRightTextureCoordinate) + at(bottomTextureCoordinate)\n" +
				"    + at(bottomLeftTextureCoordinate) + at(bottomRightTextureCoordinate);\n" +
				"  float mean = dot(sum.rgb, W) / 8.0;\n" +
				"  gl_FragColor = " + result + ";\n" +
				"}");
		// setLineSize sets the texel step of the 3x3 samples, so blurSize 2 puts each neighbour
		// two pixels away.
		setLineSize(blurSize);
	}
}
