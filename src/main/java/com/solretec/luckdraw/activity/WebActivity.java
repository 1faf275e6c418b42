/*
 * Opens the URL passed in the adTargetURL extra in a WebView, showing a progress bar while it
 * loads and the page title in the title bar. initView installs the clients before onCreate loads
 * the URL, so the first page already reports its progress and title.
 */
package com.solretec.luckdraw.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solretec.luckdraw.R;

/**
 * 网页：显示 extra adTargetURL 的页面（开屏广告、商家活动、专栏等），标题为网页标题
 */
public class WebActivity extends BaseActivity {
	private TextView tv_catt_title;
	private ImageView iv_catt_left;
	private WebView webView;
	private ProgressBar web_progress_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webactivity);
		initView();
		String url = getIntent().getStringExtra("adTargetURL");
		webView.loadUrl(url);
	}

	private void initView() {
		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
		web_progress_bar = (ProgressBar) findViewById(R.id.web_progress_bar);
		webView = (WebView) findViewById(R.id.webView);
		iv_catt_left.setVisibility(View.VISIBLE);
		iv_catt_left.setOnClickListener(this);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading in the same view and returning true keeps navigation inside this
				// activity instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				web_progress_bar.setProgress(newProgress);
				// The bar hides at 100 and shows again when a new load reports less than 100.
				web_progress_bar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The title bar follows each page's title, so it changes as the user navigates.
				tv_catt_title.setText(title);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_catt_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public String setPageName() {
		return "网页";
	}
}
