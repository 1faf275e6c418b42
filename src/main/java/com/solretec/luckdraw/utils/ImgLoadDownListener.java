/*
 * Saves a bitmap delivered by a Volley image request into a folder under the path from
 * FileUtils.getSDPath, naming the file after the last segment of the request URL; nothing is shown
 * on screen.
 */
package com.solretec.luckdraw.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * 下载图片
 */
public class ImgLoadDownListener implements ImageLoader.ImageListener {

	private String imgUrl;
	private Context context;

	public ImgLoadDownListener(Context context, String url) {
		this.imgUrl = url;
		this.context = context;
	}

	/**
	 * Failed downloads are ignored, so no file is written.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		Bitmap bmp = response.getBitmap();
		if (bmp != null) {
			setImg(bmp);
		}
	}

	private void setImg(Bitmap bitmap) {

		// 判断图片路径是否存在，如果不存在则创建，存在则尝试删除，然后保存图片
		String fileStr = FileUtils.getSDPath(context) + "zhaochou/";
		File file = new File(fileStr);
		if (!file.exists()) {
			file.mkdirs();
		} else {
			file.delete();
		}

		if (bitmap != null) {
			// The name is the text after the last '/', so "img/a.png" gives "a.png". With no '/',
			// the index is -1 and the whole URL is used.
			String fileName = imgUrl.substring(imgUrl.lastIndexOf('/') + 1);
			FileUtils.writeBitmap2SDcard(bitmap, fileStr + fileName);
		}
	}

}
