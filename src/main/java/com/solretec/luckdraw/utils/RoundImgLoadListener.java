/*
 * Volley image listener that passes a loaded bitmap through BitmapUtil.getCirlBitmp at 120 by 120,
 * stores the result in the shared BitmapLruCache under its URL and shows it. When no image is
 * available, it falls back to drawables.
 */
package com.solretec.luckdraw.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.solretec.luckdraw.R;

public class RoundImgLoadListener implements ImageLoader.ImageListener{
    /** 图片控件对象 */
    private ImageView mImageView;
    /**图片链接*/
    private String imgUrl;
    /**默认头像*/
    private int defaultID;

    /**
     *
     * @param imgUrl 完整的图片链接
     * @param imageView 图片展示控件
     * @param defaultID 默认图片id
     */
    public RoundImgLoadListener(String imgUrl,
                                ImageView imageView, int defaultID) {
        this.mImageView = imageView;
        this.imgUrl = imgUrl;
        this.defaultID = defaultID;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On error, the list_head drawable is set first and is replaced by defaultID only when no
        // URL was given.
        mImageView.setBackgroundResource(R.drawable.list_head);
        if (TextUtils.isEmpty(imgUrl)) {
            mImageView.setBackgroundResource(defaultID);
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Bitmap bmp = response.getBitmap();
        // Volley calls onResponse at once with a null bitmap when the image is not yet cached,
        // then again once it has loaded, so defaultID serves as a placeholder until the second
        // call.
        if (null != bmp) {
            Bitmap headBmp = BitmapUtil.getCirlBitmp(bmp, 120, 120);
            BitmapLruCache.getBitmapLruCache().putCircleBitmap(imgUrl, headBmp);
            mImageView.setImageBitmap(headBmp);
        } else {
            mImageView.setBackgroundResource(defaultID);
        }
    }

}
