/*
 * Binds a list of LotteryListInfo records to rows of R.layout.adapter_all_shop, showing the title,
 * an optional image, status art, the participant count and several tags. getView inflates a new
 * row or reuses a recycled one, stores the row's views in the shared viewHolder field, then fills
 * the title and image. It calls setLabel and setViewVisible only after that, because both helpers
 * read the same field. The static participate string is loaded from AppCache at construction and
 * decides each row's participated tag.
 */
package com.solretec.luckdraw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.BitmapLruCache;
import com.solretec.luckdraw.utils.ListImgLoadListener;
import com.solretec.luckdraw.utils.MyDateUtils;
import com.solretec.luckdraw.volley.MyVolley;

import java.util.List;

/**
 * 抽奖列表的适配器
 *
 */
public class AllShopAdapter extends BaseAdapter {

	/**
	 * Read by position on every call; the adapter keeps no copy, so it always reflects the
	 * caller's list.
	 */
	private List<LotteryListInfo> lotteryListInfo;
	private LayoutInflater inflater;
	/**
	 * Holder of the row being bound right now: getView assigns it and the private helpers read it,
	 * so it is only meaningful inside one getView call.
	 */
	ViewHolder viewHolder;
	private Context context;
	/**
	 * Static, so each new adapter's constructor replaces the value that every instance sees.
	 */
	public static String participate = "";

	public AllShopAdapter(Context context, List<LotteryListInfo> lotteryListInfo) {
		this.context = context;
		this.lotteryListInfo = lotteryListInfo;
		inflater = LayoutInflater.from(context);

		// Read once here; a later change in AppCache is not seen until another adapter is
		// constructed.
		participate = AppCache.getParticipate(context);
	}

	@Override
	public int getCount() {
		return lotteryListInfo.size();
	}

	@Override
	public Object getItem(int location) {
		return lotteryListInfo.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// View lookups happen only for newly inflated rows; a recycled row gets back the holder
		// stored as its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_all_shop, null);

			viewHolder = new ViewHolder();

			viewHolder.iv_catt_img = (ImageView) convertView
					.findViewById(R.id.iv_catt_img);
			viewHolder.img_state = (ImageView) convertView
					.findViewById(R.id.img_state);
			viewHolder.tv_awards = (TextView) convertView
					.findViewById(R.id.tv_awards);
			viewHolder.tv_new = (TextView) convertView.findViewById(R.id.tv_new);
			viewHolder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			viewHolder.tv_catt_context = (TextView) convertView
					.findViewById(R.id.tv_catt_context);
			viewHolder.tv_participate = (TextView) convertView
					.findViewById(R.id.tv_participate);

			viewHolder.label_linear = (LinearLayout) convertView
					.findViewById(R.id.label_linear);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		LotteryListInfo listInfo = lotteryListInfo.get(position);
		// 标题
		viewHolder.tv_catt_context.setText(listInfo.getLotteryTitle());

		// 图片
		String imageUrl = listInfo.getImageUrl();
		// The image view is hidden when the URL is null or empty, so a recycled row does not keep
		// showing an earlier row's bitmap.
		if (!TextUtils.isEmpty(imageUrl)) {
			viewHolder.iv_catt_img.setVisibility(View.VISIBLE);
			loadListImg(imageUrl, viewHolder.iv_catt_img);
		} else {
			viewHolder.iv_catt_img.setVisibility(View.GONE);
		}

		// 标签
		setLabel(listInfo);

		// view控制显示
		setViewVisible(listInfo);

		return convertView;
	}

	private void setViewVisible(LotteryListInfo listInfo) {

		// Forced visible on every bind because the holder may come from any earlier row.
		viewHolder.img_state.setVisibility(View.VISIBLE);
		setStateImg(listInfo.getIsRun(), viewHolder.img_state);

		String num = listInfo.getClickNumber();

		// For a click number of 25 this renders 已有 in grey, 25 in red and 人参与 in grey; a null
		// number is concatenated as the text null.
		String html = "<font color='#999999'>已有</font><font color='#ea4426'>"
				+ num + "</font><font color='#999999'>人参与</font>";

		viewHolder.tv_number.setTextSize(13f);
		viewHolder.tv_number.setText(Html.fromHtml(html));
	}

	private void setStateImg(String state, ImageView img) {
		// A null or empty state, or any value other than 0, 1 or 2, falls back to default_state;
		// the drawable is set as the background, not as the image source.
		if (TextUtils.isEmpty(state)) {
			img.setBackgroundResource(R.drawable.default_state);
			return;
		}
		if ("0".equals(state)) {//进行中
			img.setBackgroundResource(R.drawable.carry_on);
		} else if ("1".equals(state)) {//未开始
			img.setBackgroundResource(R.drawable.not_yet);
		} else if ("2".equals(state)) {//已结束
			img.setBackgroundResource(R.drawable.end);
		} else {
			img.setBackgroundResource(R.drawable.default_state);
		}
	}

	private void setLabel(LotteryListInfo listInfo) {
		// 标签
		if (!TextUtils.isEmpty(participate)) {//是否参与过
			String lotteryID = listInfo.getLotteryID();
			if (AppCache.isParticipated(participate, lotteryID)) {
				viewHolder.tv_participate.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_participate.setVisibility(View.INVISIBLE);
			}
		}

		String registTime = listInfo.getRegistTime();
		// The new tag appears only when MyDateUtils judges the register time to be today.
		if (MyDateUtils.isToday(registTime)) {//今天
			viewHolder.tv_new.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_new.setVisibility(View.GONE);
		}

		String isBigPrize = listInfo.getBigPrize();//是否为大奖
		// Any value other than 0, including null, shows the big-prize tag; for example 1 shows it
		// and 0 hides it.
		if (!"0".equals(isBigPrize)) {
			viewHolder.tv_awards.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_awards.setVisibility(View.GONE);
		}
	}

	private void loadListImg(String imgUrl, ImageView img) {
		// Looks in the shared bitmap cache by URL first; a missing or recycled bitmap starts a
		// Volley request whose listener gets the target view, the URL and the list_img_loading
		// drawable.
		Bitmap listBmp = BitmapLruCache.getBitmapLruCache().get(imgUrl);

		if (listBmp == null || listBmp.isRecycled()) {
			MyVolley.getImageLoader().get(imgUrl, new ListImgLoadListener(context, img,
					imgUrl, R.drawable.list_img_loading));
		} else {
			img.setImageBitmap(listBmp);
		}
	}

	/**
	 * Views looked up once per inflated row and stored as that row's tag.
	 */
	class ViewHolder {
		ImageView iv_catt_img;// 图片
		ImageView img_state;
		TextView tv_awards;// 大奖
		TextView tv_new;// 最新
		TextView tv_number;// 参与人数
		TextView tv_catt_context;
		TextView tv_participate;

		LinearLayout label_linear;// 标签列表
	}

}
