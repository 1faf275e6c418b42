/*
 * Entry points for showing remote images in list and detail views. Every method first looks the
 * URL up in BitmapLruCache and shows a cached bitmap at once if it has not been recycled.
 * Otherwise it starts a Volley request through MyVolley's ImageLoader, with a listener that fills
 * the view and carries a placeholder drawable. The methods differ only in the listener class and
 * the placeholder: the two head-image loaders use RoundImgLoadListener, and the three list and
 * exchange loaders use ImgLoadListener.
 */
package com.solretec.luckdraw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.volley.MyVolley;

public class LoadImage {
	
	/** 
	 * 评论列表加载头像 
	 * @param imgUrl  
	 * @param img 
	 */  
	public static void loadCommnetHeadImg(String imgUrl, ImageView img) {
		Bitmap listBmp = BitmapLruCache.getBitmapLruCache().get(imgUrl);
		// A recycled bitmap can no longer be drawn, so it is treated as a cache miss and fetched
		// again.
		if (listBmp != null && !listBmp.isRecycled()) {
			img.setImageBitmap(listBmp);
		} else {
			MyVolley.getImageLoader().get(imgUrl,
					new RoundImgLoadListener(imgUrl, img,
							R.drawable.my_user_img));
		}
	}
	
	/** 
	 * 抽奖列表加载头像
	 * @param imgUrl
	 * @param img   
	 */  
	public static void loadHeadImg(String imgUrl, ImageView img) {
		Bitmap listBmp = BitmapLruCache.getBitmapLruCache().get(imgUrl);
		if (listBmp != null && !listBmp.isRecycled()) {
			img.setImageBitmap(listBmp);
		} else {
			MyVolley.getImageLoader().get(imgUrl,
					new RoundImgLoadListener(imgUrl, img,
							R.drawable.list_head));
		}
	}
	/** 
	 * 抽奖列表加载图片
	 * @param imgUrl
	 * @param img   
	 */  
	public static void loadListImg(Context context, String imgUrl, ImageView img) {
		Bitmap listBmp = BitmapLruCache.getBitmapLruCache().get(imgUrl);
		if (listBmp != null && !listBmp.isRecycled()) {
			img.setImageBitmap(listBmp);
		} else {
			// ImgLoadListener puts the result in the same cache under imgUrl, so the next call for
			// this URL takes the cached branch.
			MyVolley.getImageLoader().get(imgUrl,
					new ImgLoadListener(context, img, imgUrl,
							R.drawable.list_img_loading));
		}
	}
	
	/** 
	 * 积分兑换列表加载图片
	 * @param imgUrl
	 * @param img   
	 */  
	public static void loadExchangeListImg(Context context, String imgUrl, ImageView img) {
		Bitmap listBmp = BitmapLruCache.getBitmapLruCache().get(imgUrl);
		if (listBmp != null && !listBmp.isRecycled()) {
			img.setImageBitmap(listBmp);
		} else {
			MyVolley.getImageLoader().get(imgUrl,
					new ImgLoadListener(context, img, imgUrl,
							R.drawable.exchange_list_img_loading));
		}
	}
	
	/** 
	 * 积分兑换详情加载图片
	 * @param imgUrl
	 * @param img   
	 */  
	public static void loadExchangeImg(Context context, String imgUrl, ImageView img) {
		Bitmap listBmp = BitmapLruCache.getBitmapLruCache().get(imgUrl);
		if (listBmp != null && !listBmp.isRecycled()) {
			img.setImageBitmap(listBmp);
		} else {
			MyVolley.getImageLoader().get(imgUrl,
					new ImgLoadListener(context, img, imgUrl,
							R.drawable.exchange_img_loading));
		}
	}
}
