/*
 * Static helpers that each apply GPUImage filters to a Bitmap, or to an image read from a content
 * Uri, and return a new filtered Bitmap. Uri overloads go through decodeFile, which reads the
 * whole stream into memory and decodes it downsampled so that each side comes out under roughly
 * 2048 pixels. The multi-step methods chain single-filter passes: a grayscale copy and a blurred
 * grayscale copy of the same source are combined by a threshold filter. For documents, that
 * threshold result is handed to a final pass over the original. Each pass builds its own GPUImage,
 * so no state is shared between calls.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

public class GPUImageWrapper {
	
	/**
	 * Blur sizes passed to the box blur filter
	 */
	public enum eBlurSize {
		/**
		 * Each constant carries the float given to setBlurSize. BLURSIZE_BASE is 6, the _1 and _2
		 * steps double it to 12 and 24, and _1M halves it to 3, while _2M drops to 1.
		 */
		BLURSIZE_2(24),
		BLURSIZE_1(12),
		BLURSIZE_BASE(6),
		BLURSIZE_1M(3),
		BLURSIZE_2M(1);
		
		private float _value;
		eBlurSize(float value){
			_value = value;
		}
		
		public float getValue(){
			return _value;
		}
	};
	
	/**
	 * This is a single pass: a fresh GPUImage holding only a grayscale filter renders originalBmp
	 * into a new bitmap.
	 */
	public static Bitmap processGrayscale(Context context,Bitmap originalBmp){
		GPUImage gpuImage = new GPUImage(context);
		
		GPUImageGrayscaleFilter filter = new GPUImageGrayscaleFilter();
		gpuImage.setFilter(filter);
		Bitmap retBitmap = gpuImage.getBitmapWithFilterApplied(originalBmp);
		return retBitmap;
	}
	
	/**
	 * sharpness goes unchanged to the GPUImageSharpenFilter constructor; otherwise this works like
	 * processGrayscale.
	 */
	public static Bitmap processSharpen(Context context,float sharpness,Bitmap originalBmp){
		GPUImage gpuImage = new GPUImage(context);
		
		GPUImageSharpenFilter filter = new GPUImageSharpenFilter(sharpness);
		gpuImage.setFilter(filter);
		Bitmap retBitmap = gpuImage.getBitmapWithFilterApplied(originalBmp);
		return retBitmap;
	}
	
	/**
	 * Adaptive threshold of the grayscale image against its blurred grayscale copy
	 */
	public static Bitmap processFastAdaptiveThreshold(Context context, eBlurSize blurSize, Bitmap originalBmp){
		// The input is read here before any GPU work, so a null originalBmp, which the Uri
		// overload passes on when decoding fails, throws a NullPointerException at this log call.
		Log.e("GPUImageWrapper","Image byte counts: "+originalBmp.getByteCount()
				+"; width: "+originalBmp.getWidth()+ 
				"; height: "+originalBmp.getHeight());
		
		Log.v("dalvikvm-heap", "Begin Grayscale");
		Bitmap bmpGS = processGrayscale(context,originalBmp);
		Log.v("dalvikvm-heap", "End Grayscale");
		
		Log.v("dalvikvm-heap", "Begin Boxblur&Grayscale");
		// The blurred copy is made from originalBmp, not from bmpGS, since the combined filter
		// applies grayscale itself after blurring.
		Bitmap bmpGSBL = processBoxblurAndGrayscale(context, originalBmp, blurSize);
		Log.v("dalvikvm-heap", "End Boxblur&Grayscale");
		
		GPUImageAdaptiveThresholdFilter thresholdFilter = new GPUImageAdaptiveThresholdFilter();
		// bmpGS has to be rendered before this call: it reaches the threshold filter through
		// setBitmap, while bmpGSBL is the image the filter is run on.
		thresholdFilter.setBitmap(bmpGS);
		
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(thresholdFilter);
		
		Bitmap retBitmap = gpuImage.getBitmapWithFilterApplied(bmpGSBL);
		Log.i("GPUImageWrapper", "Image process done");
		
		return retBitmap;
		
	}

	
	/**
	 * Puts the grayscale, blur-plus-grayscale and threshold filters into a list in that order and
	 * hands it to getBitmapForMultipleFilters. The listener only logs the width and height of each
	 * bitmap it receives, and nothing is returned.
	 */
	public static void domyown(eBlurSize blurSize,Bitmap originalBmp){
		GPUImageGrayscaleFilter filter = new GPUImageGrayscaleFilter();
		
		GPUImageBoxblurAndGrayscaleFilter bgFilter = new GPUImageBoxblurAndGrayscaleFilter(blurSize.getValue());	
		GPUImageAdaptiveThresholdFilter thresholdFilter = new GPUImageAdaptiveThresholdFilter();

		List<GPUImageFilter> filters = new ArrayList <GPUImageFilter>();
		filters.add(filter);
		filters.add(bgFilter);
		filters.add(thresholdFilter);
		
		GPUImage.getBitmapForMultipleFilters(originalBmp, filters, bitmap -> Log.v("GPUImageWrapper",
				"Pass done; width: " + bitmap.getWidth() + "; height: " + bitmap.getHeight()));
	}
	
	/**
	 * Process AdaptiveThreshold image filter
	 */
	public static Bitmap processFastAdaptiveThreshold(Context context, eBlurSize blurSize, Uri bmpUri){
		// decodeFile gives null if the Uri cannot be read, and that null is passed on to the
		// Bitmap overload.
		Bitmap originalBmp = decodeFile(context,bmpUri);
		return processFastAdaptiveThreshold(context, blurSize, originalBmp);
	}
	
	
	/**
	 * ProcessCannyEdgeDetection
	 */
	public static Bitmap processCannyEdgeDetection(Context context, Bitmap originalBmp){
		GPUImageCannyEdgeDetectionFilter filter = new GPUImageCannyEdgeDetectionFilter();
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(filter);
		Bitmap retBitmap = gpuImage.getBitmapWithFilterApplied(originalBmp);
		return retBitmap;
		
	}
	
	/**
	 * ProcessCannyEdgeDetection
	 */
	public static Bitmap processCannyEdgeDetection(Context context, Uri bmpUri){
		Bitmap originalBmp = decodeFile(context,bmpUri);
		return processCannyEdgeDetection(context, originalBmp);
	}


	/**
	 * process image with gpu boxblur & grayscale filter
	 */
	private static Bitmap processBoxblurAndGrayscale(Context context,Bitmap originalBmp,eBlurSize blurSize){
		// The blur size comes from the enum, e.g. BLURSIZE_BASE yields 6 for the group's box blur.
		GPUImage gpuImage = new GPUImage(context);
		GPUImageBoxblurAndGrayscaleFilter bgFilter = new GPUImageBoxblurAndGrayscaleFilter(blurSize.getValue());
		gpuImage.setFilter(bgFilter);
		
		Bitmap retBitmap =  gpuImage.getBitmapWithFilterApplied(originalBmp);
		
		return retBitmap;
	}
	
	public static Bitmap processRGBClosing(Context context, int size,Uri bmpUri){
		Bitmap originalBmp = decodeFile(context, bmpUri);
		return processRGBClosing(context, size, originalBmp);
	}

	public static Bitmap processRGBClosing(Context context, int size,Bitmap originalBmp){
		GPUImage gpuImage = new GPUImage(context);
		
		// size is passed unchanged to the closing filter's constructor.
		GPUImageRGBClosingFilter filter = new GPUImageRGBClosingFilter(size);
		gpuImage.setFilter(filter);
		
		Bitmap retBitmap = gpuImage.getBitmapWithFilterApplied(originalBmp);
		return retBitmap;
	}
	
	
	/**
	 * decode from uri
	 */
	private static Bitmap decodeFile(Context context, Uri data) {
	    // Opening or reading failures are printed and swallowed. content then stays null, so this
	    // method returns null rather than throwing.
	    ContentResolver resolver = context.getContentResolver();
	    
	    byte[] content = null;
	    try {
	    	// The ContentResolver opens the Uri, and readStream closes that stream after reading
	    	// it.
	    	content = readStream(resolver.openInputStream(data));
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
		return getPicFromBytes(content);
	}
	
	private static byte[] readStream(InputStream inStream) throws Exception {
        // Copies in 1024-byte chunks until read returns -1, so the whole stream ends up in memory;
        // an empty stream yields a zero-length array.
        byte[] buffer = new byte[1024];    
        int len = -1;    
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();    
        while ((len = inStream.read(buffer)) != -1) {    
            outStream.write(buffer, 0, len);    
        }    
        byte[] data = outStream.toByteArray();    
        outStream.close();    
        inStream.close();    
        return data;    
    }
	
	
	private static Bitmap getPicFromBytes(byte[] bytes) {
	    if (bytes != null) {
	    	int scale = 1;
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this first decode only fills outWidth and outHeight and
            // allocates no pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0,bytes.length, o);
            // Doubles scale until half of the scaled width and half of the scaled height are both
            // under 1024. For a 4000x3000 image: at scale 1, 4000/1/2 = 2000 fails; at scale 2,
            // 4000/2/2 = 1000 and 3000/2/2 = 750 pass. So scale is 2, and the image decodes at
            // about 2000x1500.
            while (o.outWidth / scale / 2 >= 1024 || o.outHeight / scale / 2 >= 1024)
            	scale *= 2;

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The power-of-two scale becomes inSampleSize, so this second decode loads only the
            // downsampled pixels.
            o2.inSampleSize = scale;
            Log.i("GPUImage", "scale = " + scale);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o2);
	    }   
	    // A failed read leaves bytes null, which ends up here as a null bitmap.
	    return null;
	}
	
	private static int getFitnessImageSize(Context context,
			int inWidth, int inHeight, int outWidth, int outHeight) {
	        // Returns 1 whatever sizes are passed.
	        return 1;
	    }


	/**
	 * Decodes the Uri and applies one grayscale pass; the size argument plays no part in the
	 * result.
	 */
	public static Bitmap processTestFitler(Context context, int size, Uri bmpUri) {
		Bitmap originalBmp = decodeFile(context, bmpUri);
		GPUImageGrayscaleFilter filter = new GPUImageGrayscaleFilter();
		
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(filter);
		Bitmap retBitmap = gpuImage.getBitmapWithFilterApplied(originalBmp);
		return retBitmap;
	}
	
	/**
	 * This is a single pass with the light grayscale filter, built the same way as
	 * processGrayscale.
	 */
	public static Bitmap processLightGrayscale(Context context,Bitmap originalBmp){
		GPUImage gpuImage = new GPUImage(context);
		
		GPUImageLightGrayscaleFilter filter = new GPUImageLightGrayscaleFilter();
		gpuImage.setFilter(filter);
		Bitmap retBitmap = gpuImage.getBitmapWithFilterApplied(originalBmp);
		return retBitmap;
	}

	
	public static Bitmap processFastDocument(Context context, eBlurSize blurSize,Uri bmpUri){
		Bitmap originalBmp = decodeFile(context, bmpUri);
		return processFastDocument(context, blurSize, originalBmp);
	}
	
	/**
	 * Thresholds the image, then applies the document filter using the threshold result
	 */
	public static Bitmap processFastDocument(Context context, eBlurSize blurSize, Bitmap originalBmp){
		Log.e("GPUImageWrapper","Image byte counts: "+originalBmp.getByteCount()
				+"; width: "+originalBmp.getWidth()+ 
				"; height: "+originalBmp.getHeight());
		
		Log.v("dalvikvm-heap", "Begin Grayscale");
		// Unlike processFastAdaptiveThreshold, the unblurred copy here comes from the light
		// grayscale filter, while the blurred copy still uses the ordinary group.
		Bitmap bmpGS = processLightGrayscale(context,originalBmp);
		Log.v("dalvikvm-heap", "End Grayscale");
		
		Log.v("dalvikvm-heap", "Begin Boxblur&Grayscale");
		Bitmap bmpGSBL = processBoxblurAndGrayscale(context, originalBmp, blurSize);
		Log.v("dalvikvm-heap", "End Boxblur&Grayscale");
		
		GPUImageAdaptiveThresholdFilter thresholdFilter = new GPUImageAdaptiveThresholdFilter();
		thresholdFilter.setBitmap(bmpGS);	
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(thresholdFilter);
		// This threshold step matches processFastAdaptiveThreshold, but its result is kept as an
		// intermediate rather than returned.
		Bitmap bmpThreshold = gpuImage.getBitmapWithFilterApplied(bmpGSBL);
		
		GPUImageDocumentFilter documentFilter = new GPUImageDocumentFilter();
		// The threshold result becomes the document filter's extra bitmap, and the last pass runs
		// over the unchanged originalBmp. At this point the two grayscale copies, the threshold
		// result and the original are all held at once.
		documentFilter.setBitmap(bmpThreshold);
		// A new GPUImage is built for the document pass instead of swapping the filter on the
		// previous one.
		gpuImage = new GPUImage(context);
		gpuImage.setFilter(documentFilter);
		
		Bitmap retBitmap = gpuImage.getBitmapWithFilterApplied(originalBmp);
		Log.v("GPUImageWrapper", "Image process done");

		return retBitmap;
		
	}

	public static Bitmap testprocessFastAdaptiveThreshold(Context context, float blurSize, Bitmap originalBmp){
		// Takes a raw float instead of an eBlurSize and does the whole threshold in one pass of a
		// single combined filter.
		GPUImageFastAdaptiveThresholdFilter filter = new GPUImageFastAdaptiveThresholdFilter(blurSize);
		
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(filter);
		
		Bitmap retBitmap = gpuImage.getBitmapWithFilterApplied(originalBmp);
		
		return retBitmap;
		
	}

	public static Bitmap testprocessFastDocument(Context context,
			float blurSize, Bitmap originalBmp) {
		// Also takes a raw float blur size and renders the document result in one pass, with no
		// intermediate bitmaps.
		GPUImageFastDocumentFilter filter = new GPUImageFastDocumentFilter(blurSize);
		
		GPUImage gpuImage = new GPUImage(context);
		
		gpuImage.setFilter(filter);
		
		Bitmap retBitmap = gpuImage.getBitmapWithFilterApplied(originalBmp);
		
		return retBitmap;
	}

}
