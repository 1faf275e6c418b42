/*
 * Shows four swipeable intro images on first start, then opens LoginLauncherActivity and closes
 * itself. The first-start flag in AppCache decides in onCreate whether the intro is skipped. The
 * flag is cleared only when the user taps start or skip, so leaving the intro any other way shows
 * it again next time. showPage keeps the ViewPager, its dots and the start button in step.
 */
package com.solretec.luckdraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.utils.AppCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：第一次启动时显示四张介绍页，之后直接进入登录入口（LoginLauncherActivity）
 */
public class IntroductionActivity extends BaseActivity {
	private ViewPager vp_introduction;
	private RadioGroup rg_introduction;
	private Button btn_start;
	private TextView tv_skip;
	/**
	 * images and dots must have the same length, because showPage indexes dots by page position.
	 */
	private int[] images = { R.drawable.bg_introduction_1,
			R.drawable.bg_introduction_2, R.drawable.bg_introduction_3,
			R.drawable.bg_introduction_4 };
	/** 每页对应的圆点 */
	private int[] dots = { R.id.rb_welcome_1, R.id.rb_welcome_2,
			R.id.rb_welcome_3, R.id.rb_welcome_4 };
	/**
	 * Filled once in initView. The adapter hands out these same ImageViews instead of creating new
	 * ones.
	 */
	private List<ImageView> pages = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before setContentView, so on later starts no views are inflated or looked up.
		if (!AppCache.getIsFirstStart(this)) {
			startLauncher();
			return;
		}
		setContentView(R.layout.activity_introductions);
		initView();
	}

	private void initView() {
		vp_introduction = (ViewPager) findViewById(R.id.vp_introduction);
		rg_introduction = (RadioGroup) findViewById(R.id.rg_introduction);
		btn_start = (Button) findViewById(R.id.btn_start);
		tv_skip = (TextView) findViewById(R.id.tv_skip);
		for (int image : images) {
			ImageView page = new ImageView(this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(image);
			pages.add(page);
		}
		vp_introduction.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the key, so an identity comparison is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Only detaches the view. It stays in pages and is added again when the page comes
				// back.
				container.removeView((View) object);
			}
		});
		vp_introduction.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// onPageSelected does not fire for the first page, so page 0 is marked here.
		showPage(0);
		btn_start.setOnClickListener(this);
		tv_skip.setOnClickListener(this);
	}

	/**
	 * 标出当前页的圆点，最后一页显示“立即体验”
	 */
	private void showPage(int position) {
		rg_introduction.check(dots[position]);
		// With four pages the button shows only at position 3, since 3 equals 4 minus 1.
		btn_start.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
		case R.id.tv_skip:
			// Cleared before launching, so the next start goes straight to the launcher.
			AppCache.setIsFirstStart(this, false);
			startLauncher();
			break;
		default:
			break;
		}
	}

	private void startLauncher() {
		Intent intent = new Intent();
		intent.setClass(this, LoginLauncherActivity.class);
		startActivity(intent);
		// finish keeps the intro out of the back stack, on both the first-start path and the skip
		// path.
		finish();
	}

	@Override
	public String setPageName() {
		return "引导页";
	}
}
