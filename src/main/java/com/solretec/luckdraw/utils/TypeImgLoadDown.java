/*
 * Downloads a fixed set of grid-navigation images from the image server stored in preferences, but
 * only on first use or when the given update time is later than the saved one. The constructor
 * does both the check and the download, so building an instance is the whole action.
 */
package com.solretec.luckdraw.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.solretec.luckdraw.volley.MyVolley;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 宫格型图片下载
 */
public class TypeImgLoadDown {
    /**
     * File names only; each one is appended to hostUrl to form the full image URL.
     */
    private String url[] = {
            "index_navigation_bg_01.png","index_navigation_bg_01_on.png","index_navigation_bg_02.png","index_navigation_bg_02_on.png",
            "index_navigation_bg_03.png","index_navigation_bg_03_on.png","index_navigation_bg_04.png","index_navigation_bg_04_on.png",
            "index_navigation_bg_05.png","index_navigation_bg_05_on.png","index_navigation_bg_06.png","index_navigation_bg_06_on.png",
            "index_navigation_bg_07.png","index_navigation_bg_07_on.png","index_navigation_bg_08.png","index_navigation_bg_08_on.png",
            "index_navigation_bg_09.png","index_navigation_bg_09_on.png","index_navigation_bg_10.png","index_navigation_bg_10_on.png",
            "index_navigation_bg_11.png","index_navigation_bg_11_on.png","index_navigation_bg_12.png","index_navigation_bg_12_on.png",
            "index_navigation_bg_13.png","index_navigation_bg_13_on.png","index_navigation_prize.png","index_navigation_start.png",
            "index_navigation_new.png","index_navigation_finish.png","index_navigation_free_prize.png","index_navigation_food.png",
            "index_navigation_redeem_points.png","index_navigation_coupon.png","index_navigation_cash_calls.png",
            "index_navigation_free_trial.png","index_navigation_complex.png","index_navigation_weibo.png","index_navigation_weixin.png"};

    private Context context;
    private String hostUrl = "";
    private static final String IMAGEUPDATETIME = "imageUpdatetime";

    @SuppressLint("SimpleDateFormat")
    public TypeImgLoadDown(Context context,String imageUpdatetime) {
        this.context = context;
        hostUrl = SP.getStringSP(context, "imageServer", "");
        // Both times must match "yyyy-MM-dd HH:mm:ss"; otherwise the ParseException is printed and
        // nothing is saved or downloaded.
        String lastTime = SP.getStringSP(context, IMAGEUPDATETIME, "");
        if (TextUtils.isEmpty(lastTime)) {
            SP.putStringSP(context, IMAGEUPDATETIME, imageUpdatetime);
            downLoadImg();
        } else {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long lastSaveTime = formatter.parse(lastTime).getTime();
                long thisSaveTime = formatter.parse(imageUpdatetime).getTime();
                // Downloads only when the new time is strictly later: a time one second later
                // gives 1000 ms and downloads, while an equal time gives 0 and does not.
                if ((thisSaveTime - lastSaveTime) > 0) {
                    // The new time is stored before the requests start, so a failed download is
                    // not retried until a still later time arrives.
                    SP.putStringSP(context, IMAGEUPDATETIME, imageUpdatetime);
                    downLoadImg();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void downLoadImg() {
        // With no image server stored, nothing is fetched, although the update time has already
        // been saved.
        if (!TextUtils.isEmpty(hostUrl)) {
            for (int i = 0; i < url.length; i++) {
                MyVolley.getImageLoader().get(hostUrl + url[i], new ImgLoadDownListener(context,hostUrl + url[i]));
            }
        }
    }
}
