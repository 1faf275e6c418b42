/*
 * Keeps decoded images in memory, keyed by their link and sized in bytes, and serves them to
 * Volley's image loader through getBitmap and putBitmap. init must run before getBitmapLruCache,
 * which otherwise returns null; circle-cropped avatars share the same cache and key space.
 */
package com.solretec.luckdraw.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片内存缓存，按图片链接保存；也是Volley ImageLoader使用的缓存
 */
public class BitmapLruCache implements ImageLoader.ImageCache {
	private static BitmapLruCache bitmapLruCache;
	private LruCache<String, Bitmap> cache;

	private BitmapLruCache(int maxSize) {
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts each entry by its pixel bytes, so the cache limit is a byte budget.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * 初始化缓存，大小为应用可用内存的1/8
	 */
	public static void init(Context context) {
		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// For example, a memory class of 64 MB gives 64*1024*1024/8 = 8,388,608 bytes, about 8 MB.
		bitmapLruCache = new BitmapLruCache(1024 * 1024 * memClass / 8);
	}

	public static BitmapLruCache getBitmapLruCache() {
		return bitmapLruCache;
	}

	/**
	 * 取缓存的图片，没有缓存或链接为空时返回null
	 */
	public Bitmap get(String url) {
		if (url == null) {
			return null;
		}
		return cache.get(url);
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

	/**
	 * 缓存裁成圆形的头像，按头像链接保存
	 */
	public void putCircleBitmap(String url, Bitmap bitmap) {
		// Uses the same key space as putBitmap, so a circle crop stored under a link replaces the
		// full image for that link, and the other way round.
		cache.put(url, bitmap);
	}
}
