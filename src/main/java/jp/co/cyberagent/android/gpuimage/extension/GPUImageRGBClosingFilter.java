/*
 * Runs the library's RGB dilation, then a two-pass erosion built from the dilation's own vertex
 * and fragment shaders for the same radius, so both stages sample the same neighbourhood and
 * together fill dark gaps smaller than it.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import static jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBDilationFilter.*;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoPassTextureSamplingFilter;

/** Closing per RGB channel: the dilation, then an erosion (minimum over the same samples). */
public class GPUImageRGBClosingFilter extends GPUImageFilterGroup {

	public GPUImageRGBClosingFilter(int radius) {
		// The shaders that the dilation takes for this radius
		int i = radius == 0 ? 0 : radius > 0 && radius < 4 ? radius - 1 : 3;
		// i maps radius 0 and 1 to 0, 2 to 1 and 3 to 2; 4 or more, and any negative radius, go to
		// 3.
		String vertex = new String[] {VERTEX_SHADER_1, VERTEX_SHADER_2, VERTEX_SHADER_3, VERTEX_SHADER_4}[i];
		// replace swaps every max( in the fragment shader, so any other max( call in it would
		// become min( as well.
		String erosion = new String[] {FRAGMENT_SHADER_1, FRAGMENT_SHADER_2, FRAGMENT_SHADER_3, FRAGMENT_SHADER_4}[i].replace("max(", "min(");

		addFilter(new GPUImageRGBDilationFilter(radius));
		addFilter(new GPUImageTwoPassTextureSamplingFilter(vertex, erosion, vertex, erosion));
	}
}
