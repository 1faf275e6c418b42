/*
 * Shows search results in two tabs, a LotteryFragment and an OtherFragment, held by a
 * FragmentPagerAdapter over fragmentList. Pages change by tapping the two header labels, which
 * call setCurrentItem; the page listener then recolors the labels and slides a half-screen-wide
 * cursor under the chosen one. A touch listener on the pager consumes every touch. onCreate must
 * fill fragmentList before the adapter is set and size the cursor before the page listener is
 * built, because that listener copies bmpW when constructed. On destroy it clears
 * GameActivity.SEARCH_KEY.
 */
package com.solretec.luckdraw.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.fragment.LotteryFragment;
import com.solretec.luckdraw.fragment.OtherFragment;
import com.solretec.luckdraw.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表
 * 
 */
@SuppressLint("ResourceAsColor")
public class GameSearchActivity extends BaseActivity {

	List<Fragment> fragmentList = new ArrayList<Fragment>();
	private ViewPager pager = null;
	private ImageView cursor;// 动画图片
	private TextView tabLottery;// 页卡头标
	private TextView tabOther;
	private ImageView iv_search_left;
	private int bmpW;// 动画图片宽度
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private Context context = this;

	@Override
	public String setPageName() {
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Resets the static term that GameActivity sets, so the next search screen starts from an
        // empty term unless GameActivity sets it again.
        GameActivity.SEARCH_KEY = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamesearchactivity);
		// initData fills fragmentList before initPagerViewer builds the adapter, and initImageView
		// sets bmpW before MyOnPageChangeListener is created.
		initData(savedInstanceState);
		initView();
		initImageView();
		initPagerViewer();
	}

	private void initView() {
		findViewById(R.id.title_layout).setBackgroundResource(R.color.white);
		findViewById(R.id.iv_catt_left).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_catt_left).setOnClickListener(this);
		iv_search_left = (ImageView) findViewById(R.id.iv_search_left);
		// 头标
		tabLottery = (TextView) findViewById(R.id.text1);
		tabOther = (TextView) findViewById(R.id.text2);
		tabLottery.setTextColor(getResources().getColor(R.color.status_color));
		// Tab indexes 0 and 1 follow the order in which initData adds the fragments.
		tabLottery.setOnClickListener(new MyOnClickListener(0));
		tabOther.setOnClickListener(new MyOnClickListener(1));
		iv_search_left.setOnClickListener(this);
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

	private void initImageView() {
		/** 动画 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// bmpW and offset are both half the screen width, e.g. 540 on a 1080 px screen, so the
		// cursor spans one of the two tabs.
		bmpW = screenW / 2;
		offset = screenW / 2;
		cursor = (ImageView) findViewById(R.id.cursor);
		// 光标的长度
		cursor.setBackgroundColor(context.getResources().getColor(R.color.status_color));
		ViewGroup.LayoutParams params = cursor.getLayoutParams();
		params.width = bmpW;
		cursor.setLayoutParams(params);
		Matrix matrix = new Matrix();
		// The image matrix is shifted by a third of the screen width, e.g. 360 px on a 1080 px
		// screen.
		matrix.postTranslate(screenW / 3, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index this label selects; it stays -1 only until the constructor sets it.
		 */
		private int index = -1;

		public MyOnClickListener(int position) {
			this.index = position;
		}

		public void onClick(View v) {
			pager.setCurrentItem(index);
		}

	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int location) {
			// Pages come straight from fragmentList, so its order sets the tab order and its size
			// sets getCount.
			return fragmentList.get(location);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Copied from bmpW when the listener is built; one is the cursor's x offset under the
		 * second tab, e.g. 540 on a 1080 px screen.
		 */
		int one = bmpW;
		int two = bmpW * 2;

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int posistion) {

			Animation animation = null;
			switch (posistion) {
			case 0:
				if (currIndex == 1) {
					// TranslateAnimation takes fromX, toX, fromY and toY, so this slides the
					// cursor from the previous tab's offset back to 0.
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				tabLottery.setTextColor(context.getResources().getColor(R.color.status_color));
				tabOther.setTextColor(context.getResources().getColor(R.color.title_color));
				break;
			case 1:
				if (currIndex == 0) {
					// Going from tab 0 to tab 1 on a 1080 px screen moves the cursor from 0 to
					// 540.
					animation = new TranslateAnimation(0, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				tabLottery.setTextColor(context.getResources().getColor(R.color.title_color));
				tabOther.setTextColor(context.getResources().getColor(R.color.status_color));
				break;
			}
			// currIndex is updated before the animation starts, so the next selection animates
			// from this tab.
			currIndex = posistion;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(150);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back icons finish the activity, which then runs onDestroy and clears SEARCH_KEY.
		case R.id.iv_search_left:
		case R.id.iv_catt_left:
			finish();
			break;

		default:
			break;
		}
	}

	private void initData(Bundle savedInstanceState) {
		// 实例化Fragment
		fragmentList.add(new LotteryFragment());
		fragmentList.add(new OtherFragment());
	}

	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Returning true marks every touch on the pager as handled by this listener.
			return true;
		}
	};
}
