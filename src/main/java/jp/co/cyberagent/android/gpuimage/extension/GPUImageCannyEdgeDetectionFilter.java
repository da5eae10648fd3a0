/*
 * Chains five passes, each output feeding the next: grayscale, Gaussian blur, directional Sobel, a
 * non-maximum suppression shader, then weak-pixel inclusion, which turns the image into white
 * edges on black.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.filter.*;

/** Canny edge detection: edges come out white on black. */
public class GPUImageCannyEdgeDetectionFilter extends GPUImageFilterGroup {

	public GPUImageCannyEdgeDetectionFilter() {
		addFilter(new GPUImageGrayscaleFilter());
		addFilter(new GPUImageGaussianBlurFilter());
		// The suppression shader below must follow this pass: it reads the gradient magnitude from
		// red and rounds green and blue to −1, 0 or 1 per axis as the direction to compare along;
		// for example, g 0.8 gives floor(2.1) − 1 = 1, one texel right.
		addFilter(new GPUImageDirectionalSobelEdgeDetectionFilter());
		// Non-maximum suppression along the gradient (y turned, as each pass turns the image)
		addFilter(new GPUImage3x3TextureSamplingFilter("precision mediump float;\n" +
				"varying vec2 textureCoordinate, rightTextureCoordinate, bottomTextureCoordinate;\n" +
				"uniform sampler2D inputImageTexture;\n" +
				"void main() {\n" +
				"  vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
				"  vec2 offset = (floor(c.gb * 2.0 + 0.5) - 1.0)\n" +
				"    * vec2(rightTextureCoordinate.x - textureCoordinate.x, textureCoordinate.y - bottomTextureCoordinate.y);\n" +
				"  float ahead = texture2D(inputImageTexture, textureCoordinate + offset).r;\n" +
				"  float behind = texture2D(inputImageTexture, textureCoordinate - offset).r;\n" +
				"  gl_FragColor = vec4(vec3(step(ahead, c.r) * step(behind + 0.002, c.r) * smoothstep(0.1, 0.4, c.r)), 1.0);\n" +
				"}"));
		// Suppression keeps a pixel only where it is at least its forward neighbour and above its
		// backward one by 0.002, scaled by smoothstep(0.1, 0.4), so magnitudes under 0.1 become 0
		// before this last pass.
		addFilter(new GPUImageWeakPixelInclusionFilter());
	}
}
