/*
 * Opens the system gallery and crop screens, writes bitmaps to JPEG files, to byte arrays or to
 * the media store, and shrinks images for sharing and sending. Both file-writing paths (saveImage
 * and getImageByPhotoPath) go through writeJpeg, which reports failure as false instead of
 * throwing. The size rules come from the three constants: a fixed square for share thumbnails, a
 * cap on the long side of sent photos, and the crop output side. Several methods recycle bitmaps
 * they created or were handed, so callers must not draw a bitmap after passing it in with
 * recycling requested.
 */
package com.syvitia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.syvitia.android.db.common.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片的读取、缩放、保存，以及打开相册和裁剪页面。
 */
public class ImageUtils {

	/* 分享缩略图的边长 */
	private static final int THUMB_SIZE = 150;

	/* 聊天发送图片的最长边 */
	private static final int MAX_SEND_IMAGE_SIDE = 1280;

	/* 头像裁剪结果的边长 */
	private static final int CROP_SIZE = 200;

	public static Drawable getDrawableByResource(Context context, int resId) {
		return ContextCompat.getDrawable(context, resId);
	}

	/**
	 * 见 UIUtils.setImageViewSize。
	 */
	public static void setImageViewSize(ImageView imageView, int height, int width, int showWidth) {
		UIUtils.setImageViewSize(imageView, height, width, showWidth);
	}

	/**
	 * 打开系统相册选一张图片，结果在 onActivityResult(requestCode) 的 getData() 里。
	 */
	public static void startActivityGallery(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// setDataAndType sets the same URI again and adds the image MIME type to the pick request.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 打开系统裁剪页面，按 1:1 裁成 CROP_SIZE 见方，结果 Bitmap 在返回 Intent 的 "data" 里。
	 */
	public static void startActivityCropImage(Activity activity, int requestCode, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 把图片存成 JPEG 文件（应用的外部缓存目录下），返回文件路径；失败时返回 null。
	 */
	public static String saveImage(Bitmap bitmap, Context context) {
		// If the directory cannot be created, opening the stream in writeJpeg fails and the method
		// returns null instead of throwing.
		File dir = ImageLoader.getExternalCacheDir(context);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "image_" + System.currentTimeMillis() + ".jpg");
		// Quality 90 here; sent photos and byte arrays use 85.
		return writeJpeg(bitmap, file, 90) ? file.getAbsolutePath() : null;
	}

	/**
	 * 把图片插入系统相册，成功返回 true。
	 */
	public static boolean insertImageToAllbum(Bitmap bitmap, Context context) {
		String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
				"IMG_" + System.currentTimeMillis(), "");
		return uri != null;
	}

	/**
	 * 下载 url 的图片并缩成 THUMB_SIZE 见方的缩略图；解码不了时返回 null。
	 */
	public static Bitmap getThumbBitmap(String url) throws IOException {
		// This is a blocking network read. Connection and read errors propagate as IOException,
		// while data that is not a decodable image gives null below.
		InputStream input = new URL(url).openStream();
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(input);
		} finally {
			// Closing in finally releases the connection even when decoding throws.
			input.close();
		}
		if (bitmap == null) {
			return null;
		}
		// Scales to an exact square whatever the aspect ratio, so non-square images are stretched
		// rather than cropped.
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
		// createScaledBitmap may return the same object when the size already matches, and
		// recycling it then would recycle the returned thumbnail.
		if (thumb != bitmap) {
			bitmap.recycle();
		}
		return thumb;
	}

	/**
	 * 图片压成 JPEG 字节；needRecycle 为 true 时压完回收图片。
	 */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
		if (needRecycle) {
			// Recycling only after compress is needed because compress reads the pixels; the
			// returned bytes do not depend on the bitmap afterward.
			bitmap.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * 把要发送的照片缩到最长边不超过 MAX_SEND_IMAGE_SIDE，存到 cutParentPath 目录下，
	 * 返回记着存好的路径和宽高的 Image；照片读不出时返回 null。
	 */
	public static Image getImageByPhotoPath(String photoPath, String cutParentPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds this call fills outWidth and outHeight without allocating
		// pixels; non-positive sizes mean the file is missing or not an image.
		BitmapFactory.decodeFile(photoPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles the sample size while halving again would still leave the long side at or above
		// the cap. Example: a 4000x3000 photo gives 4000/2 = 2000 ≥ 1280, so the size becomes 2;
		// then 4000/4 = 1000 < 1280, so it stops at 2 and decodes about 2000x1500.
		while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SEND_IMAGE_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
		if (bitmap == null) {
			return null;
		}
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide > MAX_SEND_IMAGE_SIDE) {
			// Continuing the example: 1280 / 2000 = 0.64, giving a 1280x960 bitmap; an image
			// already at or below the cap is kept as decoded.
			float scale = (float) MAX_SEND_IMAGE_SIDE / longSide;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		File dir = new File(cutParentPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Hashing the path together with the current time gives a new file name on each call, even
		// for the same photo.
		File file = new File(dir, UIUtils.hashKeyForDisk(photoPath + System.currentTimeMillis()) + ".jpg");
		boolean saved = writeJpeg(bitmap, file, 85);
		Image image = null;
		if (saved) {
			image = new Image();
			image.setLocalpath(file.getAbsolutePath());
			// Width and height are read here, before the bitmap is recycled below.
			image.setWidth(bitmap.getWidth());
			image.setHeight(bitmap.getHeight());
		}
		// Recycled whether or not the write succeeded; the returned Image holds only the path and
		// the sizes.
		bitmap.recycle();
		return image;
	}

	/**
	 * Returns true only when compress succeeds. Failing to open the file gives false, and the
	 * stream is closed in every case.
	 */
	private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
