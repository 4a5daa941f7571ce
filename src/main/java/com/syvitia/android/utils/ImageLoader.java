/*
 * Loads network images into ImageViews through one Volley queue shared by every instance. get
 * first cancels the view's earlier request, then answers from the memory cache when it can.
 * Otherwise it shows a placeholder and queues an ImageRequest, whose response fills both the
 * memory cache and the view. The queue, disk cache and memory cache are built together on first
 * use, so any constructor or getDiskCache call makes all three ready.
 */
package com.syvitia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络图片加载（Volley）。下载的原始数据存在磁盘缓存里（getDiskCache），解码后的图片存在内存
 * 缓存里（getBitmap），两者在所有 ImageLoader 之间共用。加载中显示占位图，列表复用
 * ImageView 时，前一个还没完成的请求会被取消。
 */
public class ImageLoader {

	/**
	 * 页面把自己的 ImageLoader 提供给列表项等使用。
	 */
	public interface ImageLoaderProvider {
		ImageLoader getImageLoaderInstance();
	}

	private static final int FADE_IN_TIME = 200;

	private static final String DISK_CACHE_DIR = "images";

	private static final String HTTP_CACHE_DIR = "http";

	/**
	 * 30 MB for the raw HTTP responses; Volley's DiskBasedCache prunes entries beyond this.
	 */
	private static final int DISK_CACHE_SIZE = 30 * 1024 * 1024;

	private static RequestQueue sRequestQueue;

	private static DiskCache sDiskCache;

	private static LruCache<String, Bitmap> sMemoryCache;

	private final Context mContext;

	/* 默认图，-1 表示没有 */
	private final int mDefaultResId;

	/* 解码后的最大宽高，0 表示原图大小 */
	private int mMaxImageSize = 0;

	private boolean mFadeInImage = false;

	/* 每个 ImageView 正在进行的请求 */
	private final Map<ImageView, Request<?>> mRequests = new WeakHashMap<ImageView, Request<?>>();

	public ImageLoader(Context context, int defaultResId) {
		mContext = context;
		mDefaultResId = defaultResId;
		getRequestQueue(context);
	}

	/**
	 * 图片解码后宽高都不超过 size 像素。
	 */
	public ImageLoader setMaxImageSize(int size) {
		mMaxImageSize = size;
		return this;
	}

	/**
	 * 从网络加载到的图片渐显出来。
	 */
	public ImageLoader setFadeInImage(boolean fadeIn) {
		mFadeInImage = fadeIn;
		return this;
	}

	/**
	 * 加载 url 到 imageView，加载中及失败时显示默认图。
	 */
	public void get(String url, ImageView imageView) {
		get(url, imageView, getDefaultDrawable(), null);
	}

	/**
	 * 加载中及失败时显示 placeholder。
	 */
	public void get(String url, ImageView imageView, Drawable placeholder) {
		get(url, imageView, placeholder, null);
	}

	/**
	 * 加载中显示 progressBar，完成或失败后隐藏它。
	 */
	public void get(String url, ImageView imageView, ProgressBar progressBar) {
		get(url, imageView, getDefaultDrawable(), progressBar);
	}

	/**
	 * 内存缓存里 url 的图片（按本 ImageLoader 的最大尺寸），没有时返回 null。
	 */
	public Bitmap getBitmap(String url) {
		return TextUtils.isEmpty(url) ? null : sMemoryCache.get(getCacheKey(url));
	}

	/**
	 * 应用的外部缓存目录，外部存储不可用时为内部缓存目录。
	 */
	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}

	/**
	 * 图片磁盘缓存的目录。
	 */
	public static String getDiskCacheDirPath(Context context) {
		return getExternalCacheDir(context).getAbsolutePath() + File.separator + DISK_CACHE_DIR;
	}

	public static synchronized DiskCache getDiskCache(Context context) {
		getRequestQueue(context);
		return sDiskCache;
	}

	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (sRequestQueue == null) {
			// The first context decides the cache directory for the whole process; later contexts
			// do not change it.
			File dir = new File(getDiskCacheDirPath(context), HTTP_CACHE_DIR);
			DiskBasedCache cache = new DiskBasedCache(dir, DISK_CACHE_SIZE);
			sDiskCache = new DiskCache(cache);
			// Takes an eighth of the heap limit, and sizeOf counts each bitmap in bytes so the
			// limit is in the same unit: a 512 MB limit gives 64 MB.
			sMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
			// This is the same cache object DiskCache reads, so what the queue stores is what
			// getFileBytes finds.
			sRequestQueue = new RequestQueue(cache, new BasicNetwork(new HurlStack()));
			sRequestQueue.start();
		}
		return sRequestQueue;
	}

	private String getCacheKey(String url) {
		// The decode size is part of the key, so one url loaded at sizes 200 and 0 is cached
		// twice, under #S200 and #S0 each followed by the url.
		return "#S" + mMaxImageSize + url;
	}

	private Drawable getDefaultDrawable() {
		// Only a positive id gives a drawable; otherwise the placeholder is null and the view is
		// cleared while loading.
		return mDefaultResId > 0 ? ImageUtils.getDrawableByResource(mContext, mDefaultResId) : null;
	}

	private void get(String url, final ImageView imageView, final Drawable placeholder,
			final ProgressBar progressBar) {
		// Each view has at most one request in the weakly keyed map, and cancelling it first keeps
		// a slow answer for a recycled view's old url from replacing the new image.
		Request<?> previous = mRequests.remove(imageView);
		if (previous != null) {
			previous.cancel();
		}
		// An empty url shows the placeholder and starts no request.
		if (TextUtils.isEmpty(url)) {
			imageView.setImageDrawable(placeholder);
			setProgressVisibility(progressBar, View.GONE);
			return;
		}
		final String cacheKey = getCacheKey(url);
		Bitmap cached = sMemoryCache.get(cacheKey);
		// A memory hit is shown at once, with no fade.
		if (cached != null) {
			imageView.setImageBitmap(cached);
			setProgressVisibility(progressBar, View.GONE);
			return;
		}
		imageView.setImageDrawable(placeholder);
		setProgressVisibility(progressBar, View.VISIBLE);
		// Passing mMaxImageSize as both limits makes Volley scale the image down to fit a square
		// of that size, while 0 keeps the original size.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				// Volley delivers responses on the main thread, so the view and the map are
				// touched there.
				mRequests.remove(imageView);
				sMemoryCache.put(cacheKey, bitmap);
				setLoadedBitmap(imageView, bitmap, placeholder);
				setProgressVisibility(progressBar, View.GONE);
			}
		}, mMaxImageSize, mMaxImageSize, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the placeholder set before the request stays in the view.
				mRequests.remove(imageView);
				setProgressVisibility(progressBar, View.GONE);
			}
		});
		mRequests.put(imageView, request);
		sRequestQueue.add(request);
	}

	private void setLoadedBitmap(ImageView imageView, Bitmap bitmap, Drawable placeholder) {
		if (mFadeInImage) {
			// A missing placeholder becomes a transparent layer so the transition always has two
			// layers; with cross-fade on, the placeholder fades out as the photo fades in over 200
			// ms.
			TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
					placeholder != null ? placeholder : new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mContext.getResources(), bitmap) });
			drawable.setCrossFadeEnabled(true);
			imageView.setImageDrawable(drawable);
			drawable.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private static void setProgressVisibility(ProgressBar progressBar, int visibility) {
		if (progressBar != null) {
			progressBar.setVisibility(visibility);
		}
	}

	/**
	 * 下载过的图片的原始数据。
	 */
	public static class DiskCache {

		private final Cache mCache;

		DiskCache(Cache cache) {
			mCache = cache;
		}

		/**
		 * url 下载到的数据，没有缓存时返回 null。
		 */
		public byte[] getFileBytes(String url) {
			// A request is built only for its cache key, so the lookup uses the same key the queue
			// stored the response under.
			String key = new ImageRequest(url, null, 0, 0, null, null).getCacheKey();
			Cache.Entry entry = mCache.get(key);
			return entry != null ? entry.data : null;
		}
	}
}
