/*
 * Shows two message lists, daily info and win info, in a pager whose pages change only through the
 * two tab labels, because every touch on the pager is consumed. A colored cursor bar half the
 * screen wide slides under the selected tab, and the tab text colors swap when the pager reports a
 * page selection. onCreate builds the fragment list, then the views, then the cursor, then the
 * pager. The page listener copies bmpW when it is created, so the cursor setup has to run before
 * the pager setup.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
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

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.fragment.DailyInfoFragment;
import com.solretec.luckdraw.fragment.WinInfoFragment;
import com.solretec.luckdraw.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessageActivity extends BaseActivity
{
	/**
	 * Pages in pager order: index 0 is daily info and index 1 is win info. initData fills this
	 * list before the adapter reads it.
	 */
	List<Fragment> fragmentList = new ArrayList<Fragment>();
	private Context context = this;
	private TextView tabDaily, tabWin;
	private ViewPager pager = null;
	private ImageView cursor;
	/**
	 * Cursor bar width, set to half the screen width in initImageView; it is also the distance the
	 * cursor slides between the two tabs.
	 */
	private int bmpW; // 动画图片宽度
	private int offset = 0; // 动画图片偏移量
	/**
	 * Page the cursor currently sits under. onPageSelected compares it with the new position to
	 * choose the slide direction, then overwrites it.
	 */
	private int currIndex = 0; // 当前页卡编号
	private ImageView iv_catt_left;
	private TextView tv_catt_title;
	private TextView tv_catt_right;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		// initData must run before initPagerViewer because the adapter reads fragmentList.
		// initImageView must run before initPagerViewer because the page listener copies bmpW when
		// it is constructed.
		initData(savedInstanceState);
		initView();
		initImageView();
		initPagerViewer();
	}

	private void initView()
	{
		iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		tv_catt_right = (TextView) findViewById(R.id.tv_catt_right);
		tabDaily = (TextView) findViewById(R.id.text1);
		tabWin = (TextView) findViewById(R.id.text2);
		// The daily tab starts highlighted to match page 0, which initPagerViewer selects.
		tabDaily.setTextColor(getResources().getColor(R.color.status_color));
		iv_catt_left.setVisibility(View.VISIBLE);
		tv_catt_right.setVisibility(View.VISIBLE);
		tv_catt_title.setText(R.string.news_center);
		tv_catt_right.setText(R.string.btn_delete);
		iv_catt_left.setOnClickListener(this);
		// Each tab listener only moves the pager to its fixed index; highlighting and cursor
		// movement are left to the page-change listener.
		tabDaily.setOnClickListener(new MyOnClickListener(0));
		tabWin.setOnClickListener(new MyOnClickListener(1));
	}

	private void initPagerViewer()
	{
		pager = (ViewPager) findViewById(R.id.viewpage);
		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(
				getSupportFragmentManager());
		pager.setAdapter(myPagerAdapter);
		pager.setCurrentItem(0);
		pager.invalidate();
		myPagerAdapter.notifyDataSetChanged();
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Since touchListener consumes every touch, tapping a tab is the way to change page.
		pager.setOnTouchListener(touchListener);
	}

	private void initImageView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Two tabs share the width, so the cursor spans half of it. For example, on a 1080-pixel
		// screen the cursor is 540 wide and slides 540 pixels between the tabs.
		bmpW = screenW / 2;
		offset = screenW / 2;
		cursor = (ImageView) findViewById(R.id.cursor);
		cursor.setBackgroundColor(context.getResources().getColor(
				R.color.status_color));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursor.getLayoutParams();
		params.width = bmpW;
		cursor.setLayoutParams(params);
		Matrix matrix = new Matrix();
		matrix.postTranslate(screenW / 2, 0);
		cursor.setImageMatrix(matrix);
	}

	private void initData(Bundle savedInstanceState)
	{
		fragmentList.add(new DailyInfoFragment());
		fragmentList.add(new WinInfoFragment());
	}

	/**
	 * Serves the prebuilt fragments by position; the page count is whatever initData added, two
	 * here.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter
	{
		public MyPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int location)
		{
			return fragmentList.get(location);
		}

		@Override
		public int getCount()
		{
			return fragmentList.size();
		}
	}

	// Swallows all touch events so the pages cannot be swiped
	View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			return true;
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		/**
		 * Copied from bmpW when this listener is constructed; it is the x offset of the cursor
		 * under the second tab.
		 */
		int one = bmpW;
		int two = bmpW * 2;

		@Override
		public void onPageSelected(int position)
		{
			Animation animation = null;
			// Each animation runs from the previous cursor x to the new one: 0 to one when moving
			// to page 1, and one to 0 when returning to page 0. The selected tab gets status_color
			// and the other gets title_color.
			switch (position)
			{
			case 0:
				if (currIndex == 1)
					animation = new TranslateAnimation(one, 0, 0, 0);
				tabDaily.setTextColor(context.getResources().getColor(
						R.color.status_color));
				tabWin.setTextColor(context.getResources().getColor(
						R.color.title_color));
				break;
			case 1:
				if (currIndex == 0)
					animation = new TranslateAnimation(0, one, 0, 0);
				tabDaily.setTextColor(context.getResources().getColor(
						R.color.title_color));
				tabWin.setTextColor(context.getResources().getColor(
						R.color.status_color));
				break;

			default:
				break;
			}
			currIndex = position;
			// setFillAfter keeps the cursor at the end of the slide, because a TranslateAnimation
			// does not move the view itself.
			animation.setFillAfter(true);
			animation.setDuration(150);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

	}

	public class MyOnClickListener implements View.OnClickListener
	{
		private int index = -1;

		public MyOnClickListener(int index)
		{
			this.index = index;
		}

		@Override
		public void onClick(View v)
		{
			pager.setCurrentItem(index);
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Only the header back arrow is routed here; it closes the activity.
		case R.id.iv_catt_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public String setPageName()
	{
		return "消息中心";
	}

}
