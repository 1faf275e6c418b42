/*
 * Base for the app's screens. It registers each activity with AppManager on create and removes it
 * on destroy, and gives it a ProgressUtil. It reports page start on resume and page end on pause,
 * using the name the subclass returns from setPageName.
 */
package com.solretec.luckdraw.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solretec.luckdraw.AppTrack;
import com.solretec.luckdraw.utils.AppManager;
import com.solretec.luckdraw.utils.ProgressUtil;

/**
 * 界面的基类：子类通过setPageName()提供统计用的界面名字，通过View.OnClickListener处理点击。
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	public boolean isNetConnected;
	//界面通用的进度条
	protected ProgressUtil progressUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the subclass's onCreate body runs, so subclasses and onDestroy can use it
		// without a null check.
		progressUtil = new ProgressUtil();
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 名字在onResume时读取，部分界面在onCreate中super.onCreate之后才确定名字
		String pageName = setPageName();
		// A null name skips tracking for both start and end, which keeps the start and end reports
		// paired.
		if (pageName != null) {
			AppTrack.onPageSwitch(AppTrack.PAGE_START, pageName, this, true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		String pageName = setPageName();
		if (pageName != null) {
			AppTrack.onPageSwitch(AppTrack.PAGE_END, pageName, this, true);
		}
	}

	/**
	 * 该界面的显示名字
	 */
	public abstract String setPageName();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a progress dialog that is still showing, so it does not outlive the activity.
		if (progressUtil.isShow()) {
			progressUtil.dismissProgress();
		}
		AppManager.getAppManager().removeActivity(this);
	}
}
