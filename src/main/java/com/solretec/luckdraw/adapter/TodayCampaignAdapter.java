/*
 * Fills the home list of lottery campaigns. Each row shows the author's name and head icon, the
 * title, an optional campaign image, a participation label, a big-prize label and a source icon.
 * Images come from BitmapLruCache when a usable bitmap is cached under the URL; otherwise they are
 * requested through the Volley image loader with a listener. Participation state is the static
 * HomeAdapter.participate string, checked per row against the campaign id.
 */
package com.solretec.luckdraw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.BitmapLruCache;
import com.solretec.luckdraw.utils.ListImgLoadListener;
import com.solretec.luckdraw.utils.RoundImgLoadListener;
import com.solretec.luckdraw.volley.MyVolley;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Adapter
 * 
 */
public class TodayCampaignAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list, so the adapter reads that list
	 * directly.
	 */
	private List<LotteryListInfo> lotteryListInfo = new ArrayList<LotteryListInfo>();

	private Context context;

	public TodayCampaignAdapter(List<LotteryListInfo> lotteryListInfo,
			Context context) {
		super();
		this.lotteryListInfo = lotteryListInfo;
		this.context = context;
		// Kept in HomeAdapter.participate, which the fragments refresh in onResume.
		HomeAdapter.participate = AppCache.getParticipate(context);
	}

	@Override
	public int getCount() {
		return lotteryListInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return lotteryListInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_home_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_catt_img = (ImageView) convertView
					.findViewById(R.id.iv_catt_img);
			viewHolder.iv_catt_photo = (ImageView) convertView
					.findViewById(R.id.iv_catt_photo);
			viewHolder.tv_catt_title = (TextView) convertView
					.findViewById(R.id.tv_catt_title);
			viewHolder.tv_catt_name = (TextView) convertView
					.findViewById(R.id.tv_catt_name);
			viewHolder.img_list_source = (ImageView) convertView
					.findViewById(R.id.img_list_source);
			viewHolder.tv_awards = (TextView) convertView
					.findViewById(R.id.tv_awards);
			viewHolder.tv_new = (TextView) convertView.findViewById(R.id.tv_new);
			viewHolder.tv_participate = (TextView) convertView
					.findViewById(R.id.tv_participate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		LotteryListInfo listInfo = lotteryListInfo.get(position);
		viewHolder.tv_catt_name.setText(listInfo.getAuthorNickName());
		viewHolder.tv_catt_title.setText(listInfo.getLotteryTitle());
		String headImg = listInfo.getAuthorIconUrl();
		// An empty author icon URL falls back to the list_head background, with no picture over it.
		if (!TextUtils.isEmpty(headImg)) {
			loadHeadImg(headImg, viewHolder.iv_catt_photo);
		} else {
			// Clears any picture left on a reused row before the background is set.
			viewHolder.iv_catt_photo.setImageDrawable(null);
			viewHolder.iv_catt_photo.setBackgroundResource(R.drawable.list_head);
		}

		String imageUrl = listInfo.getImageUrl();
		// TextUtils.isEmpty is true for both null and "", so either hides the campaign image with
		// GONE.
		if (!TextUtils.isEmpty(imageUrl)) {
			viewHolder.iv_catt_img.setVisibility(View.VISIBLE);
			loadListImg(imageUrl, viewHolder.iv_catt_img);
		} else {
			viewHolder.iv_catt_img.setVisibility(View.GONE);
		}
		setLabel(viewHolder, listInfo);
		setSourceImg(viewHolder.img_list_source, listInfo.getLotterySourceID());
		return convertView;
	}

	private void loadListImg(String imgUrl, ImageView img) {
		Bitmap listBmp = BitmapLruCache.getBitmapLruCache().get(imgUrl);
		// A recycled bitmap can't be drawn, so it is treated like a cache miss and loaded again.
		if (listBmp != null && !listBmp.isRecycled()) {
			img.setImageBitmap(listBmp);
		} else {
			// ListImgLoadListener gets the context, the view, the URL and list_img_loading as its
			// drawable.
			MyVolley.getImageLoader().get(
					imgUrl,
					new ListImgLoadListener(context, img, imgUrl,
							R.drawable.list_img_loading));
		}
	}

	private void loadHeadImg(String imgUrl, ImageView img) {
		Bitmap listBmp = BitmapLruCache.getBitmapLruCache().get(imgUrl);
		if (listBmp != null && !listBmp.isRecycled()) {
			img.setImageBitmap(listBmp);
		} else {
			// Head icons use RoundImgLoadListener, whose arguments run URL, view, drawable, unlike
			// the list listener.
			MyVolley.getImageLoader().get(
					imgUrl,
					new RoundImgLoadListener(imgUrl, img, R.drawable.list_head));
		}
	}

	/**
	 * 设置参与、大奖状态标签
	 */
	private void setLabel(ViewHolder viewHolder, LotteryListInfo listInfo) {
		// 是否有参与过任何活动,有参与的活动ID
		if (!TextUtils.isEmpty(HomeAdapter.participate)) {
			// 当前条目的活动ID
			String lotteryID = listInfo.getLotteryID();
			// 检查是否参与过
			if (AppCache.isParticipated(HomeAdapter.participate, lotteryID)) {
				// This label is set only when participate is non-empty. The check is by exact id:
				// for example, participate "123,45" matches lotteryID "45" but not "12".
				viewHolder.tv_participate.setVisibility(View.VISIBLE);
			} else {
				// Non-matching ids hide the label. When participate is empty, neither branch runs,
				// so a reused row keeps the label state from its previous bind.
				viewHolder.tv_participate.setVisibility(View.GONE);
			}
		}
		// Any value other than "0" shows the big-prize label, including null. For example, "1" and
		// null both show it.
		String isBigPrize = listInfo.getBigPrize();
		// 0标识没有大奖
		if (!"0".equals(isBigPrize)) {
			viewHolder.tv_awards.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_awards.setVisibility(View.GONE);
		}
	}

	/**
	 * "01", "02" and "11" pick their own icons, and any other non-empty id, such as "1", gets the
	 * default icon. An empty or null id leaves the background from the previous bind.
	 */
	private void setSourceImg(ImageView img, String sourceId) {
		if (!TextUtils.isEmpty(sourceId)) {
			if ("01".equals(sourceId)) {
				img.setBackgroundResource(R.drawable.list_sina_icon);
			} else if ("02".equals(sourceId)) {
				img.setBackgroundResource(R.drawable.list_weixin_icon);
			} else if ("11".equals(sourceId)) {
				img.setBackgroundResource(R.drawable.list_zhaochou_icon);
			} else {
				img.setBackgroundResource(R.drawable.list_default_icon);
			}
		}
	}

	/**
	 * Holds the views found once per inflated row, so later binds skip findViewById.
	 */
	class ViewHolder {
		ImageView iv_catt_img, iv_catt_photo, img_list_source;
		TextView tv_catt_title, tv_catt_name, tv_new, tv_awards,
				tv_participate;
	}
}
