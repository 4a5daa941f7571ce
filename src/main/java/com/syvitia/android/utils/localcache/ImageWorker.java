/*
 * Loads local images into ImageViews asynchronously. Each request records its cache key for the
 * view, shows a cached bitmap at once when there is one, and otherwise sets a placeholder. It then
 * decodes on a shared pool through the subclass's processBitmap, caches the result, and posts it
 * to the main thread. The post only applies if the view's latest key still matches, so recycled
 * list views never show a stale image. ImageCache is an LRU memory cache sized in bytes.
 */
package com.syvitia.android.utils.localcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片的异步加载：先查内存缓存，没有就先显示占位图，在后台线程里由子类的 processBitmap
 * 解码，解码完放进缓存并显示到 ImageView 上。列表复用 ImageView 时，只显示它最后一次请求的图。
 */
public abstract class ImageWorker {

	/* 原图与缩略图分开缓存，键加上这个后缀 */
	private static final String SOURCE_KEY_SUFFIX = "_source";

	/**
	 * Static, so every instance shares three background threads; further requests queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final ImageCache mImageCache;

	/**
	 * Bound to the main looper so ImageView updates run on the UI thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/* 每个 ImageView 最后一次请求的缓存键 */
	private final Map<ImageView, String> mRequestedKeys = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageWorker(Context context) {
		mImageCache = new ImageCache();
	}

	/**
	 * 解码 data 对应的图片，在后台线程里调用。返回 null 表示没有图。
	 */
	protected abstract Bitmap processBitmap(Object data, boolean isDisplaySourceImage);

	public ImageCache getImageCache() {
		return mImageCache;
	}

	/**
	 * 加载缩略图，loadingResId 为加载中显示的图片资源。
	 */
	public void loadImage(String path, ImageView imageView, int loadingResId) {
		loadImage(path, imageView, loadingResId, false);
	}

	/**
	 * isDisplaySourceImage 为 true 时按屏幕大小加载原图，否则加载缩略图。
	 */
	public void loadImage(String path, ImageView imageView, int loadingResId, boolean isDisplaySourceImage) {
		ImageData data = new ImageData(path);
		data.isDiaplaySourceImage = isDisplaySourceImage;
		// A cache hit is shown immediately and skips the placeholder entirely.
		if (!showCached(data, imageView)) {
			imageView.setImageResource(loadingResId);
			startLoad(data, imageView);
		}
	}

	/**
	 * 同上，加载中显示 loadingBitmap（可为 null）。
	 */
	public void loadImage(String path, ImageView imageView, Bitmap loadingBitmap, boolean isDisplaySourceImage) {
		ImageData data = new ImageData(path);
		data.isDiaplaySourceImage = isDisplaySourceImage;
		if (!showCached(data, imageView)) {
			imageView.setImageBitmap(loadingBitmap);
			startLoad(data, imageView);
		}
	}

	private String getCacheKey(ImageData data) {
		if (data.key == null) {
			return null;
		}
		// The original and the thumbnail of the same path get different keys through the suffix. A
		// null key means there is nothing to cache or load.
		return data.isDiaplaySourceImage ? data.key + SOURCE_KEY_SUFFIX : data.key;
	}

	/**
	 * 缓存里有就直接显示并返回 true。
	 */
	private boolean showCached(ImageData data, ImageView imageView) {
		String cacheKey = getCacheKey(data);
		// The request is recorded before the cache check, so a load still pending for an earlier
		// path sees its key replaced. Weak keys let discarded views be collected, and the
		// synchronized wrapper guards the WeakHashMap between threads.
		mRequestedKeys.put(imageView, cacheKey);
		Bitmap bitmap = mImageCache.getBitmap(cacheKey);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return true;
		}
		return false;
	}

	private void startLoad(final ImageData data, final ImageView imageView) {
		final String cacheKey = getCacheKey(data);
		if (cacheKey == null) {
			// With no key, the placeholder stays and nothing is loaded.
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = processBitmap(data, data.isDiaplaySourceImage);
				if (bitmap == null) {
					// A null result leaves the placeholder in place.
					return;
				}
				// Cached even if the view has moved on, so a later request for the same image hits
				// memory.
				mImageCache.addBitmap(cacheKey, bitmap);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// If the view was reused for another path meanwhile, its latest key
						// differs and this result is dropped.
						if (cacheKey.equals(mRequestedKeys.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 解码后图片的内存缓存，最多占可用内存的八分之一。
	 */
	public static class ImageCache {

		private final LruCache<String, Bitmap> mMemoryCache;

		public ImageCache() {
			// maxMemory is in bytes, so a 64 MB heap gives an 8 MB cache. sizeOf counts bytes too,
			// so the units match.
			int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
		}

		/**
		 * 键为 null 或不在缓存里时返回 null。
		 */
		public Bitmap getBitmap(String key) {
			return key != null ? mMemoryCache.get(key) : null;
		}

		public void addBitmap(String key, Bitmap bitmap) {
			if (key != null && bitmap != null) {
				// When the total size exceeds the limit, the least recently used bitmaps are
				// evicted.
				mMemoryCache.put(key, bitmap);
			}
		}

		public void clearCache() {
			mMemoryCache.evictAll();
		}
	}
}
