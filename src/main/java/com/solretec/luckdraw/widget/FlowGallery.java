/*
 * Runs a looping banner carousel over a Gallery. start builds one ImageView per banner, loads each
 * image from the bitmap cache or through the shared ImageLoader, hands both lists to
 * GalleryAdapter, adds one dot per banner and selects a position in the middle of the range.
 * turnRunnable then selects the next position every interval on the view's Handler. Positions map
 * back to banners by modulo, for the dots and for clicks. The timer is removed on every start and
 * on detach, and posted again on attach.
 */
package com.solretec.luckdraw.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.activity.HomeActivity;
import com.solretec.luckdraw.activity.HomeDetailsActivity;
import com.solretec.luckdraw.adapter.GalleryAdapter;
import com.solretec.luckdraw.domain.BannerInfo;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.BitmapLruCache;
import com.solretec.luckdraw.utils.ImgLoadListener;
import com.solretec.luckdraw.volley.MyVolley;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页banner：每个banner一张图片，一个圆点；两张以上时每隔一段时间翻到下一张，可无限左右滑动。
 * A click opens the banner's lottery in HomeDetailsActivity, a wheel lottery (template "03") the
 * way the home feed opens it; an ad banner (type "03") also records the click for tracking.
 */
public class FlowGallery extends Gallery {
	/**
	 * Set by start and used for new views and for clicks; null until start has run.
	 */
	private Context context;
	/** 翻页间隔（毫秒） */
	private int interval;
	private LinearLayout ovalLayout;
	private int dotOn;
	private int dotOff;
	private ArrayList<BannerInfo> bannerInfos = new ArrayList<BannerInfo>();
	private List<ImageView> listImgs = new ArrayList<ImageView>();
	private List<ImageView> dots = new ArrayList<ImageView>();
	private Handler handler = new Handler();

	private Runnable turnRunnable = new Runnable() {
		@Override
		public void run() {
			// Gallery moves by key only to a banner it has laid out beside the shown one, and a full-width
			// banner leaves none; selecting the next one lays it out.
			setSelection(getSelectedItemPosition() + 1);
			// Reposts itself, so one post keeps the carousel turning until removeCallbacks is
			// called.
			handler.postDelayed(this, interval);
		}
	};

	public FlowGallery(Context context) {
		super(context);
	}

	public FlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the banners and starts turning them; called again it replaces them.
	 *
	 * @param context
	 * @param interval 翻页间隔（毫秒）
	 * @param ovalLayout 放圆点的布局
	 * @param dotOn 当前页圆点
	 * @param dotOff 其他页圆点
	 * @param bannerInfos
	 */
	public void start(Context context, int interval, LinearLayout ovalLayout,
			int dotOn, int dotOff, ArrayList<BannerInfo> bannerInfos) {
		this.context = context;
		this.interval = interval;
		this.ovalLayout = ovalLayout;
		this.dotOn = dotOn;
		this.dotOff = dotOff;
		this.bannerInfos = bannerInfos;
		// Removes a pending turn from an earlier start, so that only one timer runs.
		handler.removeCallbacks(turnRunnable);

		listImgs = new ArrayList<ImageView>();
		for (BannerInfo bannerInfo : bannerInfos) {
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			loadImage(bannerInfo.getImageUrl(), img);
			listImgs.add(img);
		}
		setAdapter(new GalleryAdapter(context, listImgs, bannerInfos));
		initDots();
		setOnItemSelectedListener(onItemSelectedListener);
		setOnItemClickListener(onItemClickListener);
		// 自动翻页借用方向键，不要每次都响按键音
		setSoundEffectsEnabled(false);
		if (listImgs.size() > 1) {
			// 从中间的第一张开始，左右都能滑动
			int middle = Integer.MAX_VALUE / 2;
			// Starting at a multiple of the banner count keeps position % size at 0. With 4
			// banners, 1073741823 - 3 = 1073741820, which shows the first banner and leaves room
			// to swipe both ways.
			setSelection(middle - middle % listImgs.size());
			handler.postDelayed(turnRunnable, interval);
		}
	}

	private void loadImage(String imgUrl, ImageView img) {
		Bitmap bmp = BitmapLruCache.getBitmapLruCache().get(imgUrl);
		// A recycled bitmap cannot be drawn, so it is loaded again as on a cache miss.
		if (bmp != null && !bmp.isRecycled()) {
			img.setImageBitmap(bmp);
		} else {
			// ImgLoadListener gets the view, the URL and index_banner as its default image.
			MyVolley.getImageLoader().get(imgUrl,
					new ImgLoadListener(context, img, imgUrl, R.drawable.index_banner));
		}
	}

	private void initDots() {
		ovalLayout.removeAllViews();
		dots.clear();
		// A 3 dp gap on each side of every dot, converted to pixels for the screen density.
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < listImgs.size(); i++) {
			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			dot.setLayoutParams(params);
			// The first dot starts lit, matching the first banner that start selects.
			dot.setImageResource(i == 0 ? dotOn : dotOff);
			ovalLayout.addView(dot);
			dots.add(dot);
		}
	}

	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (dots.size() == 0) {
				return;
			}
			// Uses the same modulo as the click: position 1073741821 with 4 banners lights dot 1.
			int index = position % dots.size();
			for (int i = 0; i < dots.size(); i++) {
				dots.get(i).setImageResource(i == index ? dotOn : dotOff);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Gallery positions run past the banner count, so modulo picks the banner.
			BannerInfo bannerInfo = bannerInfos.get(position % bannerInfos.size());
			// 广告条的banner，记录点击
			if ("03".equals(bannerInfo.getBannerTypeID())) {
				AppCache.setSaveAdClickInfoCache(context, bannerInfo.getContentID());
			}
			// Template "03" banners clicked in HomeActivity go through its getLotteryInfo. From
			// any other context they fall through to the details screen like the rest.
			if ("03".equals(bannerInfo.getTemplateID()) && context instanceof HomeActivity) {
				((HomeActivity) context).getLotteryInfo(bannerInfo.getContentID());
				return;
			}
			Intent intent = new Intent();
			intent.setClass(context, HomeDetailsActivity.class);
			intent.putExtra("lotteryID", bannerInfo.getContentID());
			intent.putExtra("activityName", "banner");
			context.startActivity(intent);
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.removeCallbacks(turnRunnable);
		// Restarts turning after a detach, but only with two or more banners; interval keeps the
		// value from the last start.
		if (listImgs.size() > 1) {
			handler.postDelayed(turnRunnable, interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(turnRunnable);
	}
}
