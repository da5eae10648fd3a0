/*
 * Loads the file named by the image system property, runs five wrapper processors on it under
 * Robolectric, and writes each result as target/result0.png to result4.png, printing each path.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import static jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper.*;
import static jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper.eBlurSize.BLURSIZE_BASE;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The example, not a test: mvn test -Dtest=Example -Dimage=FILE */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		var context = RuntimeEnvironment.getApplication();
		// Without -Dimage, getProperty gives null and new File(null) throws NullPointerException.
		var image = Uri.fromFile(new File(System.getProperty("image")));
		Bitmap[] results = {processFastAdaptiveThreshold(context, BLURSIZE_BASE, image), processFastDocument(context, BLURSIZE_BASE, image),
				processCannyEdgeDetection(context, image), processRGBClosing(context, 4, image), processTestFitler(context, 0, image)};
		// The bound 5 must match the length of results.
		for (int i = 0; i < 5; i++) System.out.println("Wrote " + GPUImageWrapperTest.png(results[i], "target/result" + i + ".png").getPath());
	}
}
