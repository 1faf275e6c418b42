/*
 * Hosts the app's three bottom tabs, each running its own activity (HomeActivity, GameActivity,
 * ManagerActivity) inside a TabHost. onCreate builds the intents, then the tab specs, then binds
 * the header views, so each step has what it needs from the one before. Header clicks reset every
 * icon and label colour, then highlight the chosen header and switch the TabHost to its tag.
 * mCurTabId records which header layout is selected. The TabHost is kept in a static field so
 * other classes can switch tabs through setCurrentTabByTag.
 */
package com.solretec.luckdraw.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.utils.AppManager;

/**
 * 功能说明：TabHostActivity，主页面，承载各个Tab页
 *
 */
@SuppressWarnings("deprecation")
public class TabHostActivity extends TabActivity implements View.OnClickListener
{
	/**
	 * Set in setupIntent during onCreate; the static setCurrentTabByTag relies on it having been
	 * assigned.
	 */
	public static TabHost mTabHost;
	public static String TAB_TAG_HOME = "home";
	/**
	 * The "shop" tag holds GameActivity and the "cart" tag holds ManagerActivity, as wired in
	 * setupIntent.
	 */
	public static String TAB_TAG_SHOP = "shop";
	public static String TAB_TAG_CART = "cart";
	public static String TAB_TAB_CENTER = "center";

	Intent mHomeIntent;
	Intent mGameIntent;
	Intent mManagerIntent;

	private Animation left_in;
	private Animation left_out;
	private Animation right_in;
	private Animation right_out;

	private TextView tv_home_text;
	private TextView tv_niceshop_text;
	private TextView tv_cart_text;
	ImageView mHome;
	ImageView mApp;
	ImageView mGame;

	/**
	 * Layout id of the selected header; starts at the first header, matching the highlight applied
	 * in prepareView.
	 */
	int mCurTabId = R.id.ll_h_01;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// finishAllActivity is called before this activity is registered with addActivity.
		AppManager.getAppManager().finishAllActivity();
		AppManager.getAppManager().addActivity(this);
		// The intents must exist before setupIntent builds tab specs from them, and prepareView
		// must run before the pageTag branch touches mHome and the text views.
		prepareIntent();
		setupIntent();
		prepareView();
		try {
			String pageTag = getIntent().getStringExtra("pageTag");
			// A "game" pageTag opens the second tab (tag "shop") and moves the highlight from the
			// first header to the second. Setting mCurTabId keeps a later tap on that header from
			// doing anything.
			if("game".equals(pageTag)){
				mCurTabId = R.id.ll_h_02;
				mHome.setImageResource(R.drawable.tabbar_home);
				tv_home_text.setTextColor(getResources().getColor(R.color.game_content_color));
				
				 mTabHost.setCurrentTabByTag(TAB_TAG_SHOP);
					mApp.setImageResource(R.drawable.tabbar_app_pressed);
					tv_niceshop_text.setTextColor(getResources().getColor(R.color.status_color));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	private void prepareView()
	{
		mHome = (ImageView) findViewById(R.id.iv_h_01);
		mApp = (ImageView) findViewById(R.id.iv_h_02);
		mGame = (ImageView) findViewById(R.id.iv_h_03);

		findViewById(R.id.ll_h_01).setOnClickListener(this);
		findViewById(R.id.ll_h_02).setOnClickListener(this);
		findViewById(R.id.ll_h_03).setOnClickListener(this);

		mHome.setImageResource(R.drawable.tabbar_home_pressed);

		tv_home_text = (TextView) findViewById(R.id.tv_home_text);
		tv_home_text.setTextColor(getResources().getColor(R.color.status_color));
		tv_niceshop_text = (TextView) findViewById(R.id.tv_niceshop_text);
		tv_cart_text = (TextView) findViewById(R.id.tv_cart_text);
	}

	private void prepareIntent()
	{
		mHomeIntent = new Intent(this, HomeActivity.class);
		mGameIntent = new Intent(this, GameActivity.class);
		mManagerIntent = new Intent(this, ManagerActivity.class);
	}

	private void setupIntent()
	{
		mTabHost = getTabHost();

		mTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.title_home, R.drawable.tabbar_home, mHomeIntent));//首页
		mTabHost.addTab(buildTabSpec(TAB_TAG_SHOP, R.string.title_game, R.drawable.tabbar_app, mGameIntent));//游戏
		mTabHost.addTab(buildTabSpec(TAB_TAG_CART, R.string.title_my, R.drawable.tabbar_game,
				mManagerIntent));//我的
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content)
	{
		// Each tab shows the string resource as its label, the drawable as its icon and the given
		// intent's activity as its content.
		return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}
	public static void setCurrentTabByTag(String tab){
		mTabHost.setCurrentTabByTag(tab);
	}

	@Override
	public void onClick(View v)
	{
		// A tap on the header that is already selected is ignored.
		if (mCurTabId != v.getId())
		{
			// All three headers go back to their unpressed icon and colour first, so only the
			// chosen one ends up highlighted.
			mHome.setImageResource(R.drawable.tabbar_home);
			tv_home_text.setTextColor(getResources().getColor(R.color.game_content_color));
			mApp.setImageResource(R.drawable.tabbar_app);
			tv_niceshop_text.setTextColor(getResources().getColor(R.color.game_content_color));
			mGame.setImageResource(R.drawable.tabbar_game);
			tv_cart_text.setTextColor(getResources().getColor(R.color.game_content_color));
				
			
			int checkedId = v.getId();
			if (mCurTabId < checkedId)
			{
			}
			switch (checkedId)
			{
				case R.id.ll_h_01:
					mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
					mHome.setImageResource(R.drawable.tabbar_home_pressed);
					tv_home_text.setTextColor(getResources().getColor(R.color.status_color));
					break;
				case R.id.ll_h_02:
					mTabHost.setCurrentTabByTag(TAB_TAG_SHOP);
					mApp.setImageResource(R.drawable.tabbar_app_pressed);
					tv_niceshop_text.setTextColor(getResources().getColor(R.color.status_color));
					break;
				case R.id.ll_h_03:
					mTabHost.setCurrentTabByTag(TAB_TAG_CART);
					mGame.setImageResource(R.drawable.tabbar_game_pressed);
					tv_cart_text.setTextColor(getResources().getColor(R.color.status_color));
					break;

				default:
					break;
			}
			// Recorded only after a real switch, so the next tap is compared against the newly
			// selected header.
			mCurTabId = checkedId;
		}
	}

}
