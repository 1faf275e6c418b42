/*
 * Volley image callback for list thumbnails. When a bitmap arrives, it caches the full image under
 * its link and shows a copy scaled to the app's left-image size; on an error or an empty response
 * it shows the default resource.
 */
package com.solretec.luckdraw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.solretec.luckdraw.LuckDrawApplication;

/**
 * 列表左侧图片加载，按img_left_width x img_left_height显示
 */
public class LeftImgLoadListener implements ImageLoader.ImageListener {
	private ImageView mImageView;
	private String imgUrl;
	private int defResId;

	public LeftImgLoadListener(Context context, ImageView imageView, String url,
			int defresId) {
		mImageView = imageView;
		this.imgUrl = url;
		defResId = defresId;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		mImageView.setImageResource(defResId);
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		Bitmap bmp = response.getBitmap();
		// Volley can first call back with a null bitmap while the request is still loading, which
		// shows the default until the real image arrives.
		if (bmp != null) {
			// 缓存原图，只缩放显示的图片
			BitmapLruCache.getBitmapLruCache().putBitmap(imgUrl, bmp);
			// Scaling to a fixed width and height ignores the image's aspect ratio.
			mImageView.setImageBitmap(Bitmap.createScaledBitmap(bmp,
					(int) LuckDrawApplication.img_left_width,
					(int) LuckDrawApplication.img_left_height, true));
		} else {
			mImageView.setImageResource(defResId);
		}
	}
}
