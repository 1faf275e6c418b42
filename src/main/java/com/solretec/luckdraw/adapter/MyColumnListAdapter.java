/*
 * Fills the rows of an exchange-style lottery list, reusing row views through the ViewHolder kept
 * in each convertView tag. getView sets the author, title, remaining-days text and optional source
 * tag, and loads the left image from BitmapLruCache or MyVolley. setLayout then chooses the price
 * area's layout from the item's source id. Because rows are recycled, setLayout first resets the
 * price views, and each id branch then applies its own changes on top.
 */
package com.solretec.luckdraw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.utils.BitmapLruCache;
import com.solretec.luckdraw.utils.LeftImgLoadListener;
import com.solretec.luckdraw.volley.MyVolley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyColumnListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	/**
	 * Held by reference; getCount and getView read the caller's list directly.
	 */
	private ArrayList<LotteryListInfo> lotteryList;

	private Context context;

	public MyColumnListAdapter(Context context, ArrayList<LotteryListInfo> lotteryList) {
		layoutInflater = LayoutInflater.from(context);
		this.lotteryList = lotteryList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lotteryList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle. The layout is inflated, and its
		// views are looked up once and cached in the tag for later reuse.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.mycolumnlistadapter, null);
			viewHolder = new ViewHolder();
			viewHolder.img_content = (ImageView) convertView.findViewById(R.id.img_content);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
			viewHolder.tv_priceinfo = (TextView) convertView.findViewById(R.id.tv_priceinfo);
			viewHolder.tv_left_num = (TextView) convertView.findViewById(R.id.tv_left_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LotteryListInfo lotteryListInfo = lotteryList.get(position);
		viewHolder.tv_title.setText(lotteryListInfo.getAuthorNickName());
		viewHolder.tv_content.setText(lotteryListInfo.getLotteryTitle());
		// The end time, in yyyy/MM/dd HH:mm:ss form, becomes a remaining-days label through
		// getDay.
		viewHolder.tv_time.setText(getDay(lotteryListInfo.getLotteryEndtime()));
		String extraType = lotteryListInfo.getExtraType();
		// A null or empty extraType hides the tag with GONE, so text from a recycled row never
		// shows.
		if (!TextUtils.isEmpty(extraType)) {
			viewHolder.tv_source.setVisibility(View.VISIBLE);
			viewHolder.tv_source.setText(extraType);
		} else {
			viewHolder.tv_source.setVisibility(View.GONE);
		}
		loadListImg(lotteryListInfo.getImageUrl(), viewHolder.img_content);
		setLayout(viewHolder, lotteryListInfo);
		return convertView;
	}

	/**
	 * 兑换中心布局表现形式
	 * @param viewHolder
	 * @param lotteryListInfo
	 */
	private void setLayout(ViewHolder viewHolder, LotteryListInfo lotteryListInfo) {
		String campaignID = lotteryListInfo.getLotterySourceID();
		// Reset for recycled rows: the left count is hidden and both price views are visible and
		// blank. Ids with no branch below therefore show an empty price area, and INVISIBLE keeps
		// its space in the layout.
		viewHolder.tv_left_num.setVisibility(View.INVISIBLE);
		viewHolder.tv_money.setVisibility(View.VISIBLE);
		viewHolder.tv_priceinfo.setVisibility(View.VISIBLE);
		viewHolder.tv_money.setText("");
		viewHolder.tv_priceinfo.setText("");
		if ("08".equals(campaignID)) {
			// For 08, each price is written only when present. The 09 and 12 branches write the ￥
			// prefix without that check.
			if (!TextUtils.isEmpty(lotteryListInfo.getCurrentPrice())) {
				viewHolder.tv_money.setText("￥" + lotteryListInfo.getCurrentPrice());
			}
			if (!TextUtils.isEmpty(lotteryListInfo.getPriceInfo())) {
				viewHolder.tv_priceinfo.setText("￥" + lotteryListInfo.getPriceInfo());
			}
			viewHolder.tv_money.setTextColor(Color.parseColor("#ea4426"));
			// Strike-through is added to the paint's other flags, such as anti-aliasing.
			viewHolder.tv_priceinfo.getPaint().setFlags(viewHolder.tv_priceinfo.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中间横线
		} else if ("09".equals(campaignID)) {
			viewHolder.tv_money.setText("￥" + lotteryListInfo.getCurrentPrice());
			viewHolder.tv_money.setTextColor(Color.parseColor("#ea4426"));
			viewHolder.tv_priceinfo.setText("￥" + lotteryListInfo.getPriceInfo());
			viewHolder.tv_priceinfo.getPaint().setFlags(viewHolder.tv_priceinfo.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中间横线
		} else if ("10".equals(campaignID)) {
			// 10, 13 and 14 hide both prices but keep their space.
			viewHolder.tv_money.setVisibility(View.INVISIBLE);
			viewHolder.tv_priceinfo.setVisibility(View.INVISIBLE);
		} else if ("11".equals(campaignID)) {// 招抽票
			// 11 replaces the prices with the remaining count, whose number is coloured #ea4426 by
			// an HTML font tag.
			viewHolder.tv_priceinfo.setVisibility(View.INVISIBLE);
			viewHolder.tv_money.setVisibility(View.INVISIBLE);
			viewHolder.tv_left_num.setVisibility(View.VISIBLE);
			viewHolder.tv_left_num.setText(Html.fromHtml("还有<font color='#ea4426'>" + lotteryListInfo.getLeftCount()
					+ "</font>张"));
		} else if ("12".equals(campaignID)) {
			// 12 shows only the current price.
			viewHolder.tv_money.setText("￥" + lotteryListInfo.getCurrentPrice());
			viewHolder.tv_money.setTextColor(Color.parseColor("#ea4426"));
			viewHolder.tv_priceinfo.setVisibility(View.INVISIBLE);
		} else if ("13".equals(campaignID)) {
			viewHolder.tv_money.setVisibility(View.INVISIBLE);
			viewHolder.tv_priceinfo.setVisibility(View.INVISIBLE);
		} else if ("14".equals(campaignID)) {
			viewHolder.tv_money.setVisibility(View.INVISIBLE);
			viewHolder.tv_priceinfo.setVisibility(View.INVISIBLE);
		} else if (!"01".equals(campaignID) && !"02".equals(campaignID) && "11".equals(campaignID)) {
		}
	}

	/**
	 * 加载左边图片
	 * @param imgUrl
	 * @param img
	 */
	private void loadListImg(String imgUrl, ImageView img) {
		// An empty URL puts back the layout's placeholder. Otherwise the cache is used first, and a
		// recycled Bitmap counts as a miss.
		if (TextUtils.isEmpty(imgUrl)) {
			img.setImageResource(R.drawable.exchange_list_img_loading);
		} else {
			Bitmap listBmp = BitmapLruCache.getBitmapLruCache().get(imgUrl);
			if (listBmp != null && !listBmp.isRecycled()) {
				img.setImageBitmap(listBmp);
			} else {
				MyVolley.getImageLoader().get(imgUrl,
						new LeftImgLoadListener(context, img, imgUrl, R.drawable.exchange_list_img_loading));
			}
		}
	}

	/**
	 * Parses the end time as yyyy/MM/dd HH:mm:ss in the default time zone. Any parse failure,
	 * including a null date, is caught and returns the empty string.
	 */
	private String getDay(String date) {
		String day = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			long millionSeconds = formatter.parse(date).getTime();// 毫秒
			Long currentTime = System.currentTimeMillis();
			// An end time already past, even by one millisecond, reads 剩余0天; an exactly equal time
			// falls through to 剩余1天.
			if (currentTime - millionSeconds > 0) {
				day = "剩余0天";
			} else {
				// The integer divisions cut the difference to whole hours before the final /24.0;
				// for example, 59.9 hours left becomes 59, which gives 2.458 days.
				float f = (float) ((millionSeconds - currentTime) / 1000 / 60 / 60 / 24.0);
				// This test is f < 2, so anything under two days, including under one, reads 剩余1天.
				// Larger values are truncated, so 2.458 gives 剩余2天.
				if (f - 1.0 < 1.0) {
					day = "剩余1天";
				} else {
					day = "剩余" + (int) f + "天";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return day;
	}

	/**
	 * One per recycled row, stored as its tag so that reuse skips findViewById.
	 */
	class ViewHolder {
		TextView tv_title;
		TextView tv_content;
		TextView tv_money;
		ImageView img_content;
		TextView tv_time;
		TextView tv_source;
		TextView tv_priceinfo;
		TextView tv_left_num;
	}
}
