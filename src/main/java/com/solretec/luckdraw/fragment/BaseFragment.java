/*
 * Base for the app's fragments that turns visibility changes into page-tracking events and
 * lazy-load flags. A subclass names its page through setPageName, which onCreate reads once.
 * setUserVisibleHint then sends a PAGE_START event when the page becomes visible and a matching
 * PAGE_END when it is hidden, and sets isAllowLoadData to match. A shared progress helper is
 * created in onCreate and dismissed in onDestroy if it is still showing.
 */
package com.solretec.luckdraw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solretec.luckdraw.AppTrack;
import com.solretec.luckdraw.LuckDrawApplication;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.ProgressUtil;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{
	/**
	 * 标记布尔值，标记是否界面控件等初始化完毕
	 */
	public boolean isInitViewCompleted;
	/**
	 * 标记布尔值，标记是否允许加载数据，可用于数据加载为延迟加载情况
	 */
	public boolean isAllowLoadData;
	
	private String thePageName;//确定当前界面是那个界面的Fragment
	private boolean appared = false;//是否在界面切换时已激活
	public boolean isNetConnected;
	//界面通用的进度条
	public ProgressUtil progressUtil = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name is read only here; a subclass that returns null turns off both tracking calls
		// in setUserVisibleHint.
		thePageName = this.setPageName();
		isInitViewCompleted = false;
		progressUtil = new ProgressUtil();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();
		isInitViewCompleted = false;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
        	appared = true;//标记已激活
        	isAllowLoadData = true;
        	if(thePageName!=null){
        		AppTrack.onPageSwitch(AppTrack.PAGE_START,thePageName, LuckDrawApplication.getInstance(), false);
        	}	
        	// Network state is sampled only when the page becomes visible, so isNetConnected can
        	// go stale while the page stays shown.
        	isNetConnected = CommonUtil.isNetConnected(getActivity());
            // fragment可见:相当于Activity中的onResume()
        }else {
        	isAllowLoadData = false;//标记不允许加载数据
    		// appared makes the PAGE_END event follow a PAGE_START event, and only once per visible spell.
    		// Hiding a page that never became visible sends nothing.
    		if(thePageName!=null && appared){
    			AppTrack.onPageSwitch(AppTrack.PAGE_END,thePageName, LuckDrawApplication.getInstance(), false);
    			appared = false;
    		}
            // 不可见
        }
    }
	/**
	 * 该界面的显示名字
	 */
	public abstract String setPageName();
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(progressUtil.isShow()){
			progressUtil.dismissProgress();
		}
	}
}
