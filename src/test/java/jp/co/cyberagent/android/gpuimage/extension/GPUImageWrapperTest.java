/*
 * Runs GPUImageWrapper's processors on small synthetic bitmaps, some also through a PNG file Uri,
 * and checks chosen pixels against values worked out by hand. bitmap builds the inputs, png writes
 * them under target so the Uri overloads can read them back, and assertColor compares ARGB channel
 * by channel. Several tests write target/in.png in turn, so they share that file.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import static android.graphics.Color.*;
import static jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper.*;
import static jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper.eBlurSize.BLURSIZE_1M;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.*;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GPUImageWrapperTest {
	/**
	 * INK's lightness (200 + 40) / 2 = 120 and its luminance, about 74, both lie far below PAGE's
	 * 220, so either measure counts it as dark.
	 */
	private static final int PAGE = rgb(220, 220, 220), INK = rgb(200, 40, 40);
	private final Context context = RuntimeEnvironment.getApplication();

	/** A square of ink, from (from, from) up to (to, to), on a ground */
	private static Bitmap bitmap(int size, int ground, int ink, int from, int to) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(ground);
		// to is exclusive: from 7 to 9 paints a 2x2 square at 7 and 8.
		for (int y = from; y < to; y++) for (int x = from; x < to; x++) bitmap.setPixel(x, y, ink);
		return bitmap;
	}

	static Uri png(Bitmap bitmap, String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless and ignores the quality 100, so the file keeps the exact pixels.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(new File(path));
	}

	private static void assertColor(int expected, int actual) {
		// Shifts 0, 8, 16 and 24 check blue, green, red and alpha, each within 3 levels; & 255
		// drops the sign bits that the signed shift spreads into alpha.
		for (int shift = 0; shift < 32; shift += 8) assertEquals(expected >> shift & 255, actual >> shift & 255, 3);
	}

	private static int gray(int level) {
		return rgb(level, level, level);
	}

	@Test
	public void grayscales() throws IOException {
		// A 4x4 ground with a 2x2 INK square at (1,1) to (2,2), so each colour is checked at
		// several of the 16 pixels.
		Bitmap in = bitmap(4, rgb(10, 100, 200), INK, 1, 3);
		Bitmap[] luminance = {processGrayscale(context, in), processTestFitler(context, 0, png(in, "target/in.png"))};
		Bitmap lightness = processLightGrayscale(context, in);
		for (int i = 0; i < 16; i++) {
			int x = i % 4, y = i / 4, c = in.getPixel(x, y), r = red(c), g = green(c), b = blue(c);
			// For the ground (10, 100, 200): 0.2125·10 + 0.7154·100 + 0.0721·200 = 88.085, which
			// rounds to 88.
			for (Bitmap out : luminance) assertColor(gray(Math.round(.2125f * r + .7154f * g + .0721f * b)), out.getPixel(x, y));
			// Integer division truncates: the ground gives (200 + 10) / 2 = 105, and INK gives
			// 120.
			assertColor(gray((Math.max(r, Math.max(g, b)) + Math.min(r, Math.min(g, b))) / 2), lightness.getPixel(x, y));
		}
		// A 2048-square input read through the Uri overload comes back 1024 wide, so that path
		// scales large images down.
		assertEquals(1024, processTestFitler(context, 0, png(bitmap(2048, 0, 0, 0, 0), "target/in.png")).getWidth());
	}

	@Test
	public void sharpen() {
		// Gray 100 with a gray 150 square over x and y 4 to 7; row 6 crosses the step between x 3
		// and 4.
		Bitmap out = processSharpen(context, 2f, bitmap(8, gray(100), gray(150), 4, 8));
		assertColor(gray(100), out.getPixel(0, 6));
		assertColor(gray(150), out.getPixel(6, 6));
		// Sharpening must overshoot on both sides of the step, below 95 and above 155, while
		// pixels away from it keep their level.
		assertTrue(red(out.getPixel(3, 6)) < 95 && red(out.getPixel(4, 6)) > 155);
	}

	@Test
	public void boxblurAndGrayscale() {
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(new GPUImageBoxblurAndGrayscaleFilter(1f));
		// A single red pixel at (4, 4) on black.
		Bitmap out = gpuImage.getBitmapWithFilterApplied(bitmap(8, BLACK, RED, 4, 5));
		for (int x = 3; x < 6; x++) {
			int level = red(out.getPixel(x, 4));
			// Each of x 3 to 5 must be gray, with a level above 0 but under 54 (0.2125 × 255
			// rounded, pure red's luminance by the weights these tests use), so the red has been
			// spread.
			assertTrue(level > 0 && level < 54);
			assertColor(gray(level), out.getPixel(x, 4));
		}
	}

	@Test
	public void thresholdAndDocument() throws IOException {
		// A 2x2 INK square at (7,7) to (8,8) on a 16-pixel PAGE.
		Bitmap in = bitmap(16, PAGE, INK, 7, 9);
		Bitmap[] outs = {processFastAdaptiveThreshold(context, BLURSIZE_1M, in), processFastAdaptiveThreshold(context, BLURSIZE_1M,
				png(in, "target/in.png")), testprocessFastAdaptiveThreshold(context, 2f, in), processFastDocument(context, BLURSIZE_1M, in),
				testprocessFastDocument(context, 2f, in)};
		for (int i = 0; i < 5; i++) {
			// The first three outputs are thresholds, black inside the square; the two document
			// outputs keep INK there; (6, 8), just left of the square, must be white in all five.
			assertColor(i < 3 ? BLACK : INK, outs[i].getPixel(8, 8));
			assertColor(WHITE, outs[i].getPixel(6, 8));
		}
		domyown(BLURSIZE_1M, in);
	}

	@Test
	public void cannyEdges() throws IOException {
		// A DKGRAY square over 8 to 15 on a 24-pixel PAGE.
		Bitmap in = bitmap(24, PAGE, DKGRAY, 8, 16);
		for (Bitmap out : new Bitmap[] {processCannyEdgeDetection(context, in), processCannyEdgeDetection(context, png(in, "target/in.png"))}) {
			// A row and a column across the square: white at its borders, black elsewhere
			String row = "", column = "", border = "\\.{7}(#\\.|\\.#)\\.{6}(#\\.|\\.#)\\.{7}";
			// border reads as 7 dots, an edge at 7 or 8, 6 dots, an edge at 15 or 16, then 7 dots,
			// 24 characters in all, so each border must be one pixel wide, on either side of the
			// square's edge.
			for (int i = 0; i < 24; i++) {
				row += red(out.getPixel(i, 10)) > 128 ? '#' : '.';
				column += red(out.getPixel(12, i)) > 128 ? '#' : '.';
			}
			// The message shows both strings when the match fails.
			assertTrue(row + column, row.matches(border) && column.matches(border));
		}
	}

	@Test
	public void rgbClosingBySize() {
		// A 3x3 black square over 7 to 9.
		Bitmap in = bitmap(16, PAGE, BLACK, 7, 10);
		// Radius 4 reaches past the 3-pixel square, so dilation turns all of it PAGE and the
		// erosion cannot bring it back; with radius 1, (8, 8) sees only black and stays black.
		assertColor(PAGE, processRGBClosing(context, 4, in).getPixel(8, 8));
		assertColor(BLACK, processRGBClosing(context, 1, in).getPixel(8, 8));
	}
}
