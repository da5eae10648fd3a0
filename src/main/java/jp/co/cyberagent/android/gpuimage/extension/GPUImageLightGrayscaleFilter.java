/*
 * Writes one pass per pixel, putting its lightness into all three channels and keeping its alpha.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** Grayscale by lightness: the mean of a pixel's brightest and darkest channel. */
public class GPUImageLightGrayscaleFilter extends GPUImageFilter {

	/**
	 * A GLSL expression over a vec4 that must be named c in any shader that splices it; for
	 * example, (200, 40, 40) gives (200 + 40) / 2 = 120.
	 */
	static final String LIGHTNESS = "(max(max(c.r, c.g), c.b) + min(min(c.r, c.g), c.b)) / 2.0";

	public GPUImageLightGrayscaleFilter() {
		super(NO_FILTER_VERTEX_SHADER, "precision mediump float;\n" +
				"varying vec2 textureCoordinate;\n" +
				"uniform sampler2D inputImageTexture;\n" +
				"void main() {\n" +
				"  vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
				"  gl_FragColor = vec4(vec3(" + LIGHTNESS + "), c.a);\n" +
				"}");
	}
}
