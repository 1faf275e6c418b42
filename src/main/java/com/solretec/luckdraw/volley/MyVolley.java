/*
 * Builds one Volley request queue and an ImageLoader over it, both kept in static fields. init
 * must run before getImageLoader returns anything but null.
 */
package com.solretec.luckdraw.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.solretec.luckdraw.utils.BitmapLruCache;

/**
 * Volley请求队列和图片加载器（图片缓存为BitmapLruCache）。
 * 系统属性luckdraw.server设为某个地址（如http://127.0.0.1:8080）时，图片请求的scheme://host[:port]换成该地址。
 */
public class MyVolley {
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private MyVolley() {
	}

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String originalUrl) {
				// Read on every request sent through this queue, so setting or clearing the
				// property applies from the next one.
				String server = System.getProperty("luckdraw.server");
				if (server == null || server.isEmpty()) {
					return originalUrl;
				}
				// Replaces the leading scheme, host and optional port, plus one following slash,
				// with the server ending in a slash, so the path and query are kept.
				return originalUrl.replaceFirst("^[a-zA-Z]+://[^/]+/?", server.endsWith("/") ? server : server + "/");
			}
		}));
		mImageLoader = new ImageLoader(mRequestQueue, BitmapLruCache.getBitmapLruCache());
	}

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
