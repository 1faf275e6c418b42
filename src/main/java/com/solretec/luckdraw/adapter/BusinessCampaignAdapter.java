/*
 * Binds merchant lottery records to rows of R.layout.businesscampaignadapter, laying out the price
 * area according to one adapter-wide campaignID. getView reuses rows through ViewHolder tags and
 * sets the author name, the title, the remaining days from getDay and the optional source text. It
 * then starts the image load and calls setLayout. setCampaignID changes the layout of every row
 * the next time rows are bound.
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
import java.util.Date;

/**
 * 商家抽奖列表的适配器
 * 
 */
public class BusinessCampaignAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Read by position in getView; getItem and getItemId do not expose it and return null and 0.
	 */
	private ArrayList<LotteryListInfo> lotteryList;
	private Context context;
	private String campaignID;


	public BusinessCampaignAdapter(Context context,
			ArrayList<LotteryListInfo> lotteryList,String campaignID) {
		layoutInflater = LayoutInflater.from(context);
		this.lotteryList = lotteryList;
		this.context = context;
		this.campaignID=campaignID;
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
	/**
	 * Takes effect only for rows bound after the call; rows already on screen keep their layout
	 * until the list binds them again.
	 */
	public void setCampaignID(String campaignID){
		this.campaignID=campaignID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.businesscampaignadapter, null);

			viewHolder = new ViewHolder();

			viewHolder.img_content = (ImageView) convertView
					.findViewById(R.id.img_content);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tv_source = (TextView) convertView
					.findViewById(R.id.tv_source);
			viewHolder.tv_priceinfo = (TextView) convertView
					.findViewById(R.id.tv_priceinfo);
			viewHolder.tv_left_num=(TextView) convertView
					.findViewById(R.id.tv_left_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		LotteryListInfo lotteryListInfo = lotteryList.get(position);

		viewHolder.tv_title.setText(lotteryListInfo.getAuthorNickName());


		//抽奖名称
		viewHolder.tv_content.setText(lotteryListInfo.getLotteryTitle());
		//剩余时间
		
		viewHolder.tv_time.setText(getDay(lotteryListInfo.getLotteryEndtime()));
		//拉赞来源
		String extraType=lotteryListInfo.getExtraType();
		// The source text is hidden when extraType is empty, so a recycled row does not show an
		// earlier row's source.
		if(!TextUtils.isEmpty(extraType)){
			viewHolder.tv_source.setVisibility(View.VISIBLE);
			viewHolder.tv_source.setText(extraType);
		}
		else{
			viewHolder.tv_source.setVisibility(View.GONE);
		}
		//图片
		loadListImg(lotteryListInfo.getImageUrl(), viewHolder.img_content);
		//布局
		setLayout(viewHolder,lotteryListInfo);
		return convertView;
	}

	private void loadListImg(String imgUrl, ImageView img) {
		// An empty URL leaves the image view as it was. A cached bitmap that is not recycled is
		// shown at once; anything else goes through Volley with LeftImgLoadListener and
		// exchange_list_img_loading.
		if (!TextUtils.isEmpty(imgUrl)){
			Bitmap listBmp = BitmapLruCache.getBitmapLruCache().get(imgUrl);

			if (listBmp == null || listBmp.isRecycled()) {
				MyVolley.getImageLoader().get(imgUrl, new LeftImgLoadListener(context, img,
						imgUrl, R.drawable.exchange_list_img_loading));
			} else {
				img.setImageBitmap(listBmp);
			}
		}
	}

	private void setLayout(ViewHolder viewHolder,LotteryListInfo lotteryListInfo){
		// Visibility is reset on each bind before the campaign rules apply, because a recycled row
		// may carry another layout's state; IDs other than 08 to 14 keep both price views visible
		// with whatever text they already had.
		viewHolder.tv_left_num.setVisibility(View.INVISIBLE);
		viewHolder.tv_money.setVisibility(View.VISIBLE);
		viewHolder.tv_priceinfo.setVisibility(View.VISIBLE);
		// 08 and 09 show the current price in red with the price info struck through; 10, 13 and
		// 14 hide both; 11 shows only the remaining count; 12 shows only the current price.
		if("08".equals(campaignID)){
			//	零元瓜分红包
			//	现价
			viewHolder.tv_money.setText("￥"+lotteryListInfo.getCurrentPrice());
			viewHolder.tv_money.setTextColor(Color.parseColor("#ea4426"));
			//	原价
			viewHolder.tv_priceinfo.setText("￥"+lotteryListInfo.getPriceInfo());	
			// setFlags replaces the paint's whole flag set with strike-through alone.
			viewHolder.tv_priceinfo.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		}
		else if("09".equals(campaignID)){
			//	诺币专享
			//	现价
			viewHolder.tv_money.setText("￥"+lotteryListInfo.getCurrentPrice());
			viewHolder.tv_money.setTextColor(Color.parseColor("#ea4426"));
			//	原价
			viewHolder.tv_priceinfo.setText("￥"+lotteryListInfo.getPriceInfo());
			viewHolder.tv_priceinfo.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		}
		else if("10".equals(campaignID)){
			//	现金拉赞
			//	不显示
			viewHolder.tv_money.setVisibility(View.INVISIBLE);
			viewHolder.tv_priceinfo.setVisibility(View.INVISIBLE);
		}
		else if("11".equals(campaignID)){
			//	现金补助
			//	原价、现价布局不显示，显示成“还有nn张”
			//	nn字体为ea4426

			//	原价
			viewHolder.tv_priceinfo.setVisibility(View.INVISIBLE);
			//现价
			viewHolder.tv_money.setVisibility(View.INVISIBLE);
			//左边数量
			viewHolder.tv_left_num.setVisibility(View.VISIBLE);
			// For example, a left count of 3 renders 还有3张 with the 3 in red.
			viewHolder.tv_left_num.setText(Html.
					fromHtml("还有<font color='#ea4426'>"+lotteryListInfo.getLeftCount()+"</font>张"));
			
		}
		else if("12".equals(campaignID)){
			//	原价布局不显示
			viewHolder.tv_money.setText("￥"+lotteryListInfo.getCurrentPrice());
			viewHolder.tv_money.setTextColor(Color.parseColor("#ea4426"));
			viewHolder.tv_priceinfo.setVisibility(View.INVISIBLE);
		}
		else if("13".equals(campaignID)){
			//微信
			//不显示
			viewHolder.tv_money.setVisibility(View.INVISIBLE);
			viewHolder.tv_priceinfo.setVisibility(View.INVISIBLE);
		}
		else if("14".equals(campaignID)){
			//活动
			//不显示
			viewHolder.tv_money.setVisibility(View.INVISIBLE);
			viewHolder.tv_priceinfo.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Returns the remaining days as text; a null or unparsable end time is caught, logged, and
	 * leaves the initial empty result.
	 */
	private String getDay(String endTime) {
		String day = "";
		try {

			// The end time must match yyyy/MM/dd HH:mm:ss and is read in the default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			Date date = formatter.parse(endTime);
			long millionSeconds = date.getTime();
			Long lTime = System.currentTimeMillis(); // 当前时间（毫秒）

			long time = (lTime - millionSeconds);
			// Any end time already in the past gives 剩余0天.
			if (time > 0) {
				day = "剩余0天";
			} else {
				// Milliseconds are reduced to whole hours by long division, then divided by 24.0;
				// for example 36 hours left gives 1.5.
				double f = ((millionSeconds - lTime) / 1000 / 60 / 60 / 24.0);
				// Values below 2, such as 1.5 or 0.2, show 剩余1天; from 2 upward the value is
				// truncated, so 3.9 shows 剩余3天.
				if (f - 1 < 1) {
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

	class ViewHolder {
		ImageView img_content;
		TextView tv_title;
		TextView tv_content;
		TextView tv_money;
		TextView tv_time;
		TextView tv_source;
		TextView tv_priceinfo;
		TextView tv_left_num;
	}
}
