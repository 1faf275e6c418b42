/*
 * Picks a storage folder and writes bitmaps there as PNG files.
 */
package com.solretec.luckdraw.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件存储
 */
public class FileUtils {

	/**
	 * 存储根目录，以"/"结尾；没有SD卡时用应用内部目录
	 */
	public static String getSDPath(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable, hence the
		// fallback to internal files.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * 保存图片到指定路径，目录不存在时创建
	 */
	public static boolean writeBitmap2SDcard(Bitmap bitmap, String filePath) {
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// If mkdirs fails, opening the stream throws and the method returns false.
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 has no effect on lossless PNG; the result is compress's own success
			// flag.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					// Closed in finally, so the stream is released on both success and failure.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
