/*
 * Help screen: a title bar whose back arrow closes the activity, above a WebView that loads a
 * fixed help page.
 */
package com.solretec.luckdraw.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretec.luckdraw.R;

/**
 * 帮助中心：在 WebView 中显示帮助页面
 */
public class CenterHelpActivity extends BaseActivity {
	private TextView tv_catt_title;
	private ImageView iv_catt_left;
	private WebView center_help_web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_help);
		initView();
	}

	private void initView() {
		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
		center_help_web = (WebView) findViewById(R.id.center_help_web);
		iv_catt_left.setVisibility(View.VISIBLE);
		tv_catt_title.setText("帮助中心");
		iv_catt_left.setOnClickListener(this);

		WebSettings webSettings = center_help_web.getSettings();
		// JavaScript is on for the help page. Wide viewport together with overview mode applies
		// the page's own viewport width and zooms out to fit the screen width.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		center_help_web.loadUrl("http://www.lucky-app.example/help_android.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow is the only registered click target, so every other id falls through to
		// default.
		case R.id.iv_catt_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public String setPageName() {
		return "帮助中心";
	}
}
