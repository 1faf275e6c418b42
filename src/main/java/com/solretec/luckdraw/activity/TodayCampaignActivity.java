/*
 * Shows a campaign's winner list as three fragment pages (all, Weibo, WeChat) in a ViewPager with
 * a sliding cursor under three header labels. The campaign id and label come from the launching
 * intent and are passed to each fragment. Swiping is blocked, so pages change only when a header
 * is tapped. The page-change listener then slides the cursor and recolours the headers. A
 * GetLotteryCount request fills each header with its winner count when the response arrives.
 */
package com.solretec.luckdraw.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.domain.LotteryCount;
import com.solretec.luckdraw.fragment.TodayAllFragment;
import com.solretec.luckdraw.fragment.TodayWeiboFragment;
import com.solretec.luckdraw.fragment.TodayWeixinFragment;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 中奖名单
 */
@SuppressLint("ResourceAsColor")
public class TodayCampaignActivity extends BaseActivity {

	/**
	 * The list order (all, weibo, weixin) must match indexes 0..2 used by the header listeners,
	 * onPageSelected and the count labels tabAll, tabWeibo and tabWeixin.
	 */
	List<Fragment> fragmentList = new ArrayList<Fragment>();
	/**
	 * A custom ViewPager class from the app's view package, not the support library one.
	 */
	private ViewPager pager = null;
	private int offset = 0;//动画图片偏移量
	/**
	 * Index of the page the cursor currently sits under; onPageSelected uses it as the start point
	 * of the next cursor animation.
	 */
	private int currIndex = 0;//当前页卡编号
	private ImageView cursor;

	private int bmpW;//动画图片宽度
	private TextView tabAll, tabWeibo, tabWeixin; //LinearLayout下的三个TextView
	private TextView tv_title;

	private static final int GET_LOTTERY_COUNT = 100;

	private String campaignID;
	private String label;

	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_campaign);

		// campaignID and label must be read before initData, because the fragments are built with
		// them.
		Intent data = getIntent();
		if (data != null) {
			//获得此活动信息
			campaignID = data.getStringExtra("campaignID");
			label = data.getStringExtra("label");
		}

		initData(savedInstanceState);

		initTextView();

		// Dismissed in onPostListener.onSuccess and onFailure.
		progressUtil.showProgress(context, getString(R.string.txt_loading));
		// bmpW must be set here before initPagerViewer creates MyOnPageChangeListener, whose one
		// and two fields copy bmpW when the listener is built. Reversing the order would leave
		// both at 0.
		initImageView();
		initPagerViewer();
		getLotteryCount();
	}

	private void getLotteryCount() {
		// Posts the service method "GetLotteryCount" with the single argument CampaignID. The
		// response reaches onPostListener tagged with GET_LOTTERY_COUNT.
		NetWorkUtils.getResultDoPost(this, "GetLotteryCount", new String[]{"CampaignID"},
				new Object[]{campaignID}, onPostListener, GET_LOTTERY_COUNT);
	}

	private void initTextView() {
		findViewById(R.id.layout_title).setBackgroundResource(R.color.white);
		tv_title = (TextView) findViewById(R.id.tv_catt_title);
		findViewById(R.id.iv_catt_left).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_catt_left).setOnClickListener(this);
		tv_title.setTextColor(getResources().getColor(R.color.title_color));
		tv_title.setText(label);
		tabAll = (TextView) findViewById(R.id.text1);
		tabWeibo = (TextView) findViewById(R.id.text2);
		tabWeixin = (TextView) findViewById(R.id.text3);
		tabAll.setTextColor(getResources().getColor(R.color.status_color));

		// The indexes 0, 1 and 2 are page positions passed to the pager's setCurrentItem.
		tabAll.setOnClickListener(new MyOnClickListener(0));
		tabWeibo.setOnClickListener(new MyOnClickListener(1));
		tabWeixin.setOnClickListener(new MyOnClickListener(2));
	}

	private void initPagerViewer() {
		pager = (ViewPager) findViewById(R.id.viewpage);
		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(myPagerAdapter);
		pager.setCurrentItem(0);
		pager.invalidate();
		myPagerAdapter.notifyDataSetChanged();

		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		pager.setOnTouchListener(touchListener);
	}

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			//return true为禁止viewpage滑动
			return true;
		}
	};

	private void initImageView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// The cursor is one third of the screen wide and starts under the first header. For
		// example, a 1080 px screen gives bmpW = 360 and offset = 0.
		bmpW = screenW / 3;//获取imageView的宽度
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量

		cursor = (ImageView) findViewById(R.id.cursor);
		cursor.setBackgroundColor(context.getResources().getColor(R.color.status_color));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursor.getLayoutParams();
		params.width = bmpW;
		cursor.setLayoutParams(params);
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);// 设置动画图片初始偏移
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 头标点击监听
	 *
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = -1;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(index);
		}
	}

	/**
	 * 页卡切换监听
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Cursor x positions for pages 1 and 2; page 0 sits at offset. For example, with bmpW =
		 * 360, one = 360 and two = 720.
		 */
		int one = bmpW;// 页卡1 -> 页卡2 偏移量
		int two = bmpW * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {


		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// The animation runs from the cursor's position for currIndex to the position for the
			// new index. For example, going from page 0 to page 2 on a 1080 px screen animates x
			// from 0 to 720. The selected header gets status_color and the other two get
			// title_color.
			Animation animation = null;
			switch (index) {
				case 0:
					if (currIndex == 1) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					tabAll.setTextColor(context.getResources().getColor(R.color.status_color));
					tabWeibo.setTextColor(context.getResources().getColor(R.color.title_color));
					tabWeixin.setTextColor(context.getResources().getColor(R.color.title_color));
					break;
				case 1:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, one, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					tabAll.setTextColor(context.getResources().getColor(R.color.title_color));
					tabWeibo.setTextColor(context.getResources().getColor(R.color.status_color));
					tabWeixin.setTextColor(context.getResources().getColor(R.color.title_color));
					break;
				case 2:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, two, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(one, two, 0, 0);
					}
					tabAll.setTextColor(context.getResources().getColor(R.color.title_color));
					tabWeibo.setTextColor(context.getResources().getColor(R.color.title_color));
					tabWeixin.setTextColor(context.getResources().getColor(R.color.status_color));
					break;
			}
			// currIndex must be updated here so the next selection starts from where this
			// animation ends.
			currIndex = index;
			// The cursor view itself is never moved, so fill-after is what keeps it drawn at the
			// new position.
			animation.setFillAfter(true);// true:图片停在动画结束位置
			animation.setDuration(150);//动画时间
			cursor.startAnimation(animation);//开始动画
		}
	}

	/**
	 * 定义适配器
	 *
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int location) {
			// Returns the fragments prebuilt in initData by position, so the page count is the
			// size of fragmentList.
			return fragmentList.get(location);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_catt_left:
				finish();
				break;
			default:
				break;
		}
	}

	private void initData(Bundle savedInstanceState) {
		fragmentList.add(new TodayAllFragment(campaignID, label));
		fragmentList.add(new TodayWeiboFragment(campaignID, label));
		fragmentList.add(new TodayWeixinFragment(campaignID, label));
	}

	@Override
	public String setPageName() {
		// The campaign label from the launching intent; it is null if that extra was absent.
		return label;
	}

	OnPostListener onPostListener = new OnPostListener() {
		@Override
		public void onSuccess(String result, int requestTpye) {
			// The loading dialog opened in onCreate is dismissed before the response is parsed.
			progressUtil.dismissProgress();
			switch (requestTpye) {
				case GET_LOTTERY_COUNT:
					// Each element carries a LotterySourceID: "00", "01" or "02" map to tabAll, tabWeibo,
					// tabWeixin. Other ids are ignored. A null or empty array leaves the headers
					// unchanged.
					JSONArray jsonArray = JSONArray.parseArray(result);
					if (jsonArray != null && jsonArray.size() > 0) {
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							LotteryCount lotteryCount = JSONObject.parseObject(json.toJSONString(), LotteryCount.class);
							if ("00".equals(lotteryCount.getLotterySourceID())) {
								// The count is wrapped into the header text; for example, a count
								// of 5 for id "01" gives "微博( 5 )".
								tabAll.setText("全部( " + lotteryCount.getLotteryCount() + " )");
							} else if ("01".equals(lotteryCount.getLotterySourceID())) {
								tabWeibo.setText("微博( " + lotteryCount.getLotteryCount() + " )");
							} else if ("02".equals(lotteryCount.getLotterySourceID())) {
								tabWeixin.setText("微信( " + lotteryCount.getLotteryCount() + " )");
							}
						}
					}
					break;
			}
		}

		@Override
		public void onFailure(String result, int requestTpye) {
			// On failure only the dialog is dismissed, and the headers keep their layout text.
			progressUtil.dismissProgress();
		}
	};

}
