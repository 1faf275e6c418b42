package com.solretec.luckdraw.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.solretec.luckdraw.utils.BitmapLruCache;

/**
 * Volley请求队列和图片加载器（图片缓存为BitmapLruCache）
 */
public class MyVolley {
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private MyVolley() {
	}

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mRequestQueue, BitmapLruCache.getBitmapLruCache());
	}

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
