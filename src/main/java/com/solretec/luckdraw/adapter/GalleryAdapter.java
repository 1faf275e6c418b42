/*
 * Supplies banner ImageViews to a scrolling gallery, repeating them endlessly when there are at
 * least two, and records an ad impression whenever a banner of type "03" is built.
 */
package com.solretec.luckdraw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solretec.luckdraw.domain.BannerInfo;
import com.solretec.luckdraw.utils.AppCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页banner页面滚动的适配器 滚动页面无限循环
 */
public class GalleryAdapter extends BaseAdapter {
    private Context context;
    private List<ImageView> listImgs = new ArrayList<ImageView>();
    private List<BannerInfo> bannerinfos = new ArrayList<BannerInfo>();

    public GalleryAdapter(Context context, List<ImageView> listImgs,
            List<BannerInfo> bannerinfos) {
        this.context = context;
        this.listImgs = listImgs;
        this.bannerinfos = bannerinfos;
    }

    /**
     * With zero or one image the count is the real size, so nothing scrolls; with two or more it
     * reports Integer.MAX_VALUE so positions keep growing and wrap in getView.
     */
    @Override
    public int getCount() {
        // 单张图片时不滚动
        return listImgs.size() < 2 ? listImgs.size() : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Maps the large position back to a real index: with 3 images, position 7 gives 1.
        // bannerinfos is read with the same index, so it must be at least as long as listImgs and
        // in the same order.
        int poi = position % listImgs.size();
        
        BannerInfo bannerinfo = bannerinfos.get(poi);
        if(bannerinfo!=null){
            String bannerTypeID = bannerinfo.getBannerTypeID();
            // 广告条的banner
            if("03".equals(bannerTypeID)){
                final String contentID = bannerinfo.getContentID();
                // Runs on every getView for an ad banner, so each time the gallery builds that
                // slot another impression is saved.
                AppCache.setSaveAdImpressionInfoCache(context, contentID);
            }
        }
        return listImgs.get(poi);
    }
}
