package com.syvitia.android.utils.localcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvitia.android.AppContext;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.UIUtils;

import java.io.File;

public class ImageFetcher extends ImageWorker {
	private static final String TAG = ImageFetcher.class.getSimpleName();
	public static final int DEFAULT_MAX_IMAGE_WIDTH = 400;
	public static final int DEFAULT_MAX_IMAGE_HEIGHT = 400;
	private File mRootDirectory;

	public ImageFetcher(Context context) {
		super(context);
	}

	/**
	 * Thumbnails are capped at 400x400, source images at screen size. Returns null when the file
	 * does not exist.
	 */
	private Bitmap processBitmap(String localpath, boolean isSourceBitmap) {

		Bitmap result = null;
		File file = new File(localpath);
		try {
			if (file != null && file.exists()) {

				if (!isSourceBitmap) {
					result = decodeSampledBitmapFromFile(file.toString(),
							DEFAULT_MAX_IMAGE_WIDTH, DEFAULT_MAX_IMAGE_HEIGHT);
				} else {
					result = decodeSampledBitmapFromFile(file.toString(),
							AppContext.mScreenWidth, AppContext.mScreenHeight);
				}
			}

		} catch (OutOfMemoryError e) {
		}

		return result;
	}

	public File getFileForKey(String key) {
		return new File(mRootDirectory, UIUtils.hashKeyForDisk(key));
	}

	public Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth,
			int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass fills outWidth and outHeight without allocating pixels, so the sample
		// size is known before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(filename, options);
		} catch (OutOfMemoryError oom) {
			LogUtils.e(TAG, oom.toString());
			// Retry once at a fixed quarter scale after running out of memory.
			options.inSampleSize = 4; // 采样率
			bitmap = BitmapFactory.decodeFile(filename, options);
		}

		return bitmap;
	}

	/**
	 * Example: a 1600x1200 image with a 400x400 request uses the shorter side, round(1200/400) =
	 * 3. Then 1,920,000 / 9 = 213,333 pixels, which is under the 320,000 cap, so the result is 3.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio;
			final int widthRatio;
			// The ratio comes from the shorter side, so that side decodes to roughly the requested
			// size.
			if (width > height) {
				heightRatio = Math.round((float) height
						/ (float) reqHeight);
				inSampleSize = heightRatio;
			} else {
				widthRatio = Math.round((float) width / (float) reqWidth);
				inSampleSize = widthRatio;
			}

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory.
			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// Example: a 4000x500 image against 400x400 starts at ratio 1. Its 2,000,000 pixels
			// step the size up to 3, giving about 222,222 pixels, under the 320,000 cap.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	@Override
	protected Bitmap processBitmap(Object data, boolean isDisplaySourceImage) {
		final ImageData imagedata = (ImageData) data;
		// The isDisplaySourceImage argument is not used; the flag on the ImageData picks the
		// target size.
		return imagedata != null ? processBitmap(imagedata.localpath,
				imagedata.isDiaplaySourceImage) : null;
	}

	/**
	 * Looks up the cache by the path's disk hash and decodes the file at full size on a miss. The
	 * decoded bitmap is not put into the cache here.
	 */
	public Bitmap getCacheBitmap(String localPath) {
		Bitmap retValue = null;
		ImageData data = new ImageData(localPath);
		retValue = getImageCache().getBitmap(data.key);
		if(retValue == null){
			retValue = BitmapFactory.decodeFile(localPath);
		}
		return retValue;
	}
}
