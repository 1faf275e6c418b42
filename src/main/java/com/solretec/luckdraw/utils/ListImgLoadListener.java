/*
 * Follows the same callback flow as ImgLoadListener, but the displayed bitmap is first cropped if
 * it is very tall and then shrunk to fit the application's img_size. The cache receives the full
 * downloaded bitmap, not the shrunk copy, so a later cache hit by URL shows the unscaled image.
 */
package com.solretec.luckdraw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.solretec.luckdraw.LuckDrawApplication;
import com.solretec.luckdraw.R;

public class ListImgLoadListener implements ImageLoader.ImageListener {
	private ImageView mImageView;
	private String imgUrl;
	private int defResId = 0;

	/**
	 * 获奖列表加载图片
	 * 
	 * @param imageView
	 */
	public ListImgLoadListener(Context context, ImageView imageView, String url,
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
		if (bmp != null) {
			BitmapLruCache.getBitmapLruCache().putBitmap(imgUrl, bmp);
			mImageView.setImageBitmap(scalingBitmap(bmp));
		} else if (defResId == 0) {
			mImageView.setImageResource(R.drawable.list_img_loading);
		} else {
			mImageView.setImageResource(defResId);
		}
	}

	private Bitmap shearBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Both sides are ints, so the ratio is truncated before it becomes a float. For example,
		// 300x950 gives 3 and is cropped to 300x900, while 300x890 gives 2 and stays whole.
		float rate = height / width;
		// 切图
		if (rate >= 3) {
			// 长图只保留顶部高度为宽度3倍的部分
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
					width * 3);
		}
		return bitmap;
	}

	/**
	 * 压缩图片大小
	 */
	private Bitmap scalingBitmap(Bitmap bitmap) {
		float img_size = LuckDrawApplication.getInstance().img_size;
		Bitmap bitmapTemp = shearBitmap(bitmap);
		int width = bitmapTemp.getWidth();
		int height = bitmapTemp.getHeight();

		float widthRate = img_size / (float) width;
		float heightRate = img_size / (float) height;
		// 缩放比例超过100%不处理
		if (widthRate > 1 && heightRate > 1) {
			return bitmapTemp;
		}

		float scalingRate;
		// The smaller ratio wins so both sides end within img_size. For example, 400x300 with
		// img_size 200 gives rates 0.5 and 0.67, so it scales by 0.5 to 200x150.
		if (widthRate > heightRate) {
			scalingRate = heightRate;
		} else {
			scalingRate = widthRate;
		}

		// 缩放比例
		return Bitmap.createScaledBitmap(bitmapTemp, (int) (width * scalingRate),
				(int) (height * scalingRate), true);
	}
}
