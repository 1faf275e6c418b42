/*
 * Turns drawables into bitmaps and crops images to a circle; both draw onto a fresh bitmap through
 * a Canvas and return that new bitmap.
 */
package com.solretec.luckdraw.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 图片处理
 */
public class BitmapUtil {

	/**
	 * 把图片缩放到width x height并裁成圆形
	 */
	public static Bitmap getCirlBitmp(Bitmap bitmap, int width, int height) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first as a mask, with a diameter equal to the shorter side, so a
		// 100x80 target gives radius 40 centred at (50,40).
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
		// SRC_IN keeps image pixels only where the mask is opaque, so everything outside the
		// circle stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Stretches the whole source to width x height without keeping its aspect ratio.
		Rect dst = new Rect(0, 0, width, height);
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Only a fully opaque drawable gets the smaller RGB_565 format; any transparency needs
		// ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
