/*
 * Volley image callback that shows a downloaded bitmap in one ImageView and stores it in the
 * shared BitmapLruCache under its URL, so later lookups by that URL can skip the network.
 */
package com.solretec.luckdraw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.solretec.luckdraw.R;

public class ImgLoadListener implements ImageLoader.ImageListener {
	private ImageView mImageView;
	private String imgUrl;
	/**
	 * Zero means no placeholder was given, and the list_img_loading drawable is used instead.
	 */
	private int defResId = 0;

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 */
	public ImgLoadListener(Context mContext, ImageView imageView, String url,
			int defresId) {
		mImageView = imageView;
		this.imgUrl = url;
		defResId = defresId;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (defResId == 0) {
			mImageView.setImageResource(R.drawable.list_img_loading);
		} else {
			mImageView.setImageResource(defResId);
		}
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		Bitmap bmp = response.getBitmap();
		// Volley can call back first with a null bitmap while the download is pending, so the
		// placeholder shows until the real image arrives.
		if (bmp != null) {
			BitmapLruCache.getBitmapLruCache().putBitmap(imgUrl, bmp);
			mImageView.setImageBitmap(bmp);
		} else if (defResId == 0) {
			mImageView.setImageResource(R.drawable.list_img_loading);
		} else {
			mImageView.setImageResource(defResId);
		}
	}
}
