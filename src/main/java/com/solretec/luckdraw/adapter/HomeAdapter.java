/*
 * Builds the rows of a lottery list whose content depends on which screen created the adapter, as
 * named by activityName. getView inflates a fresh row each time and fills the common parts:
 * author, title, avatar, main image, labels and source icon. setViewVisible then switches on the
 * screen name to show or hide extra parts, such as the state icon, browsing time, countdown or
 * participant count. Images come from BitmapLruCache when a live Bitmap is there, or else from
 * MyVolley's image loader through a listener. The delete-selection fields are public static, so
 * every instance shares them and other classes can set them before the list is redrawn.
 */
package com.solretec.luckdraw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.BitmapLruCache;
import com.solretec.luckdraw.utils.CustomDigitalClock;
import com.solretec.luckdraw.utils.ListImgLoadListener;
import com.solretec.luckdraw.utils.MyDateUtils;
import com.solretec.luckdraw.utils.RoundImgLoadListener;
import com.solretec.luckdraw.volley.MyVolley;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {

	private LayoutInflater inflater; // 布局装载器对象
	/**
	 * Held by reference, so getCount and getItem read the caller's list directly and see its
	 * changes once the list is redrawn.
	 */
	private List<LotteryListInfo> lotteryListInfo;

	/**
	 * Stored as the row tag, but getView never reads it back; it only groups the row's views for
	 * the helper methods.
	 */
	class ViewHolder {
		public ImageView iv_catt_img; // 图片，控件
		public ImageView iv_catt_photo; // 图片，控件
		public TextView tv_catt_name, tv_catt_title; // 文字，控件
		public ImageView img_state;
		public ImageView img_source;
		public ImageView img_list_source;
		public CheckBox chk_list_select;
		public TextView browsing_time;
		public ImageView dotted_line;
		public CustomDigitalClock least_time;
		public TextView tv_awards;
		public TextView tv_new;
		public TextView tv_participate;
		public LinearLayout label_linear;
	}

	/**
	 * When this is empty or matches no known screen, setViewVisible changes nothing and rows keep
	 * only the common fields.
	 */
	private String activityName = "";

	private Context context;

	/**
	 * Static and overwritten by every constructor call, so all adapters use the value read by the
	 * most recently created one.
	 */
	public static String participate = "";

	/**
	 * activityName picks the per-screen branch in setViewVisible and, when it is
	 * LotteryCampaignActivity, hides the awards label in setLabel.
	 */
	public HomeAdapter(Context context, ArrayList<LotteryListInfo> lotteryListInfo, String activityName) {
		this.context = context;
		this.lotteryListInfo = lotteryListInfo;
		this.activityName = activityName;
		inflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from the layout's defaults. Any view that a branch below leaves alone shows its layout
		// value, never a value left by another row.
		View view = inflater.inflate(R.layout.activity_home_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.iv_catt_img = (ImageView) view.findViewById(R.id.iv_catt_img);
		viewHolder.iv_catt_photo = (ImageView) view.findViewById(R.id.iv_catt_photo);
		viewHolder.tv_catt_title = (TextView) view.findViewById(R.id.tv_catt_title);
		viewHolder.tv_catt_name = (TextView) view.findViewById(R.id.tv_catt_name);
		viewHolder.img_state = (ImageView) view.findViewById(R.id.img_state);
		viewHolder.chk_list_select = (CheckBox) view.findViewById(R.id.chk_list_select);
		viewHolder.img_source = (ImageView) view.findViewById(R.id.img_source);
		viewHolder.browsing_time = (TextView) view.findViewById(R.id.browsing_time);
		viewHolder.dotted_line = (ImageView) view.findViewById(R.id.dotted_line);
		viewHolder.img_list_source = (ImageView) view.findViewById(R.id.img_list_source);
		viewHolder.least_time = (CustomDigitalClock) view.findViewById(R.id.least_time);
		viewHolder.tv_awards = (TextView) view.findViewById(R.id.tv_awards);
		viewHolder.tv_new = (TextView) view.findViewById(R.id.tv_new);
		viewHolder.tv_participate = (TextView) view.findViewById(R.id.tv_participate);
		viewHolder.label_linear = (LinearLayout) view.findViewById(R.id.label_linear);
		view.setTag(viewHolder);
		// final so that the checkbox listener can capture this row's item.
		final LotteryListInfo listInfo = lotteryListInfo.get(position);
		viewHolder.tv_catt_name.setText(listInfo.getAuthorNickName());
		viewHolder.tv_catt_title.setText(listInfo.getLotteryTitle());
		// 头像
		String headImg = listInfo.getAuthorIconUrl();
		// Without an avatar URL, the placeholder is set as the background, not as the image.
		if (!TextUtils.isEmpty(headImg)) {
			loadHeadImg(headImg, viewHolder.iv_catt_photo);
		} else {
			viewHolder.iv_catt_photo.setBackgroundResource(R.drawable.list_head);
		}
		// 抽奖大图
		String imageUrl = listInfo.getImageUrl();
		// A row without a main image collapses that area with GONE.
		if (!TextUtils.isEmpty(imageUrl)) {
			viewHolder.iv_catt_img.setVisibility(View.VISIBLE);
			loadListImg(imageUrl, viewHolder.iv_catt_img);
		} else {
			viewHolder.iv_catt_img.setVisibility(View.GONE);
		}
		// setLabel runs before setViewVisible, so screens that hide label_linear there override
		// the VISIBLE that setLabel sets.
		setLabel(viewHolder, listInfo);
		setSourceImg(viewHolder.img_list_source, listInfo.getLotterySourceID());

		// This listener is attached before setViewVisible runs. So the setChecked(true) calls
		// there, and in setSelect, also fire it and add the item to the shared deleteLottery list,
		// once: a row redrawn with its box ticked again does not add it a second time.
		// Unchecking only fires it when the box was checked before.
		viewHolder.chk_list_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!deleteLottery.contains(listInfo))
						deleteLottery.add(listInfo);
				} else {
					deleteLottery.remove(listInfo);
				}
			}
		});
		setViewVisible(viewHolder, listInfo);
		return view;
	}

	/**
	 * 加载抽奖大图
	 * @param imgUrl
	 * @param img
	 */
	private void loadListImg(String imgUrl, ImageView img) {
		// A cached Bitmap that has been recycled can't be drawn, so it counts as a miss and is
		// fetched again, with list_img_loading shown by the listener meanwhile.
		Bitmap listBmp = BitmapLruCache.getBitmapLruCache().get(imgUrl);
		if (listBmp != null && !listBmp.isRecycled()) {
			img.setImageBitmap(listBmp);
		} else {
			MyVolley.getImageLoader().get(imgUrl,
					new ListImgLoadListener(context, img, imgUrl, R.drawable.list_img_loading));
		}
	}

	/**
	 * Items ticked for deletion on the footprints screen; being static, the list outlives any one
	 * adapter.
	 */
	public static ArrayList<LotteryListInfo> deleteLottery = new ArrayList<LotteryListInfo>();
	/**
	 * When true, footprints rows show the selection checkbox.
	 */
	public static Boolean isShowDelete = false;
	/**
	 * When true together with isShowDelete, every footprints row is drawn ticked, which adds each
	 * drawn item to deleteLottery through the listener.
	 */
	public static Boolean isAllDelete = false;

	/**
	 * 加载头像图片
	 * @param imgUrl
	 * @param img
	 */
	private void loadHeadImg(String imgUrl, ImageView img) {
		Bitmap listBmp = BitmapLruCache.getBitmapLruCache().get(imgUrl);
		if (listBmp != null && !listBmp.isRecycled()) {
			img.setImageBitmap(listBmp);
		} else {
			// Same cache check as loadListImg, but a network load goes through
			// RoundImgLoadListener with list_head as the placeholder.
			MyVolley.getImageLoader().get(imgUrl, new RoundImgLoadListener(imgUrl, img, R.drawable.list_head));
		}
	}

	/**
	 * 不同页面显示不同内容
	 * @param viewHolder
	 * @param listInfo
	 */
	private void setViewVisible(ViewHolder viewHolder, LotteryListInfo listInfo) {
		// Each screen name matches at most one branch; names outside these five leave the row as
		// the common code set it.
		if (!TextUtils.isEmpty(activityName)) {
			if ("MyFootprintsActivity".equals(activityName)) {
				if (isShowDelete) {
					viewHolder.chk_list_select.setVisibility(View.VISIBLE);
					if (isAllDelete) {
						viewHolder.chk_list_select.setChecked(true);
					} else {
						viewHolder.chk_list_select.setChecked(false);
					}
				} else {
					viewHolder.chk_list_select.setVisibility(View.GONE);
				}
				// Runs even when the box is hidden, so an item already in deleteLottery is ticked
				// again when its row is redrawn; with isAllDelete false, this is what restores
				// earlier ticks.
				setSelect(listInfo, viewHolder.chk_list_select);
				viewHolder.dotted_line.setVisibility(View.VISIBLE);
				viewHolder.browsing_time.setVisibility(View.VISIBLE);
				viewHolder.browsing_time.setText("浏览时间:" + listInfo.getOperationTime());
				viewHolder.label_linear.setVisibility(View.GONE);
			} else if ("MyLotteryPageActivity".equals(activityName)) {
				viewHolder.img_state.setVisibility(View.VISIBLE);
				// On this screen the source icon moves from img_list_source to img_source, so
				// setSourceImg is applied again to the visible view.
				viewHolder.img_list_source.setVisibility(View.GONE);
				viewHolder.img_source.setVisibility(View.VISIBLE);
				setStateImg(listInfo.getIsRun(), viewHolder.img_state);
				setSourceImg(viewHolder.img_source, listInfo.getLotterySourceID());
				viewHolder.dotted_line.setVisibility(View.VISIBLE);
				viewHolder.browsing_time.setVisibility(View.VISIBLE);
				viewHolder.browsing_time.setText("参与时间:" + listInfo.getOperationTime());
				viewHolder.label_linear.setVisibility(View.GONE);
				// 0:运行中；1：未开始；2：已结束
			} else if ("EndCampaignActivity".equals(activityName)) {
				// 剩余时间
				viewHolder.dotted_line.setVisibility(View.VISIBLE);
				viewHolder.least_time.setVisibility(View.VISIBLE);
				String endTime = listInfo.getLotteryEndtime();
				if (!TextUtils.isEmpty(endTime)) {
					// The end time must be in yyyy/MM/dd HH:mm:ss form; its instant in
					// milliseconds is handed to the countdown view.
					viewHolder.least_time.setEndTime(MyDateUtils.parseDate(endTime, "yyyy/MM/dd HH:mm:ss").getTime());
				} else {
					// With no end time, a fixed all-zero countdown text is shown instead.
					viewHolder.least_time.setText("剩余时间:" + 0 + "天" + 0 + "时" + 0 + "分" + 0
							+ "秒");
				}
			} else if ("AllLuckyDrawActivity".equals(activityName)) {
				// This screen hides the avatar and reuses tv_catt_name for the participant count
				// in place of the author name.
				viewHolder.iv_catt_photo.setVisibility(View.GONE);
				viewHolder.img_state.setVisibility(View.VISIBLE);
				setStateImg(listInfo.getIsRun(), viewHolder.img_state);
				// 参加人数
				viewHolder.tv_catt_name.setVisibility(View.VISIBLE);
				viewHolder.tv_catt_name.setTextColor(context.getResources().getColor(R.color.explain_color));
				String num = listInfo.getClickNumber();
				int length = num.length();
				String clickNum = "已有" + num + "人参与";
				SpannableStringBuilder builder = new SpannableStringBuilder(clickNum);
				ForegroundColorSpan explainSpan = new ForegroundColorSpan(context.getResources().getColor(
						R.color.explain_color));
				ForegroundColorSpan statusSpan = new ForegroundColorSpan(context.getResources().getColor(
						R.color.status_color));
				// statusSpan is a single object, so the second setSpan moves it instead of adding
				// another span. For num "25", clickNum is 已有25人参与: the status colour covers 2 to 4
				// (the number), the explain colour covers 4 to 7, and 已有 keeps the TextView's
				// explain_color.
				builder.setSpan(statusSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(statusSpan, 2, length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(explainSpan, length + 2, clickNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.tv_catt_name.setTextColor(context.getResources().getColor(R.color.explain_color));
				viewHolder.tv_catt_name.setTextSize(13);
				viewHolder.tv_catt_name.setText(builder);
			} else if ("MyPrizeListActivity".equals(activityName)) {
				viewHolder.dotted_line.setVisibility(View.VISIBLE);
				viewHolder.browsing_time.setVisibility(View.VISIBLE);
				viewHolder.browsing_time.setText("参与时间:" + listInfo.getOperationTime());
				viewHolder.label_linear.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 来源图片
	 * @param img
	 * @param sourceId
	 */
	private void setSourceImg(ImageView img, String sourceId) {
		// An empty id leaves the background as the layout set it. Ids 01, 02 and 11 get their own
		// icons, and any other non-empty id gets the default icon.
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
	 * 进行中，未开始，已结束
	 * @param state
	 * @param img
	 */
	private void setStateImg(String state, ImageView img) {
		// state 0进行中，1未开始，2 已结束
		if (TextUtils.isEmpty(state)) {
			// Null, empty and any value other than 0, 1 or 2 all fall back to default_state.
			img.setBackgroundResource(R.drawable.default_state);
		} else if ("0".equals(state)) {
			img.setBackgroundResource(R.drawable.carry_on);
		} else if ("1".equals(state)) {
			img.setBackgroundResource(R.drawable.not_yet);
		} else if ("2".equals(state)) {
			img.setBackgroundResource(R.drawable.end);
		} else {
			img.setBackgroundResource(R.drawable.default_state);
		}
	}

	/**
	 * 新，大奖，已参与
	 * @param viewHolder
	 * @param listInfo
	 */
	private void setLabel(ViewHolder viewHolder, LotteryListInfo listInfo) {
		viewHolder.label_linear.setVisibility(View.VISIBLE);
		// participate is read from AppCache in the constructor and is matched by exact id against
		// its comma-separated entries. When it is empty, tv_participate keeps the layout's visibility.
		if (!TextUtils.isEmpty(participate)) {
			String lotteryID = listInfo.getLotteryID();
			if (AppCache.isParticipated(participate, lotteryID)) {
				viewHolder.tv_participate.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_participate.setVisibility(View.GONE);
			}
		}

		String registTime = listInfo.getRegistTime();
		// tv_new shows only for items whose registTime MyDateUtils.isToday accepts.
		if (MyDateUtils.isToday(registTime)) {
			viewHolder.tv_new.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_new.setVisibility(View.GONE);
		}

		// The LotteryCampaignActivity screen never shows the awards label.
		if (!TextUtils.isEmpty(activityName) && "LotteryCampaignActivity".equals(activityName)) {
			viewHolder.tv_awards.setVisibility(View.GONE);
		} else {
			String isBigPrize = listInfo.getBigPrize();
			// Only the exact string 0 hides the label; null, empty and any other value show it.
			if (!"0".equals(isBigPrize)) {
				viewHolder.tv_awards.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_awards.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 判断当前item是否已被选择
	 * @param listInfo
	 * @param chk
	 */
	private void setSelect(LotteryListInfo listInfo, CheckBox chk) {
		// Matches by lottery ID rather than by object. The size is read before the loop, so an
		// entry that the listener appends during setChecked(true) is not visited. Later matches do
		// nothing more, because the box is already checked.
		int deleteLotterySize = deleteLottery.size();
		if (deleteLottery != null && deleteLottery.size() > 0) {
			for (int i = 0; i < deleteLotterySize; i++) {
				String lotteryID = listInfo.getLotteryID();
				String deletelotteryID = deleteLottery.get(i).getLotteryID();
				if (lotteryID.equals(deletelotteryID)) {
					chk.setChecked(true);
				}
			}
		}
	}

}
