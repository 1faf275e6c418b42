/*
 * Shows the feature introduction page in a WebView, with a back arrow that closes the screen. The
 * page is fetched fresh each time, has JavaScript on and cannot be zoomed.
 */
package com.solretec.luckdraw.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretec.luckdraw.R;

public class ProductDesActivity extends BaseActivity {
    private TextView tv_title;
    private ImageView iv_back;
    private WebView product_des_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_des);
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_catt_title);
        iv_back = (ImageView) findViewById(R.id.iv_catt_left);
        product_des_web = (WebView) findViewById(R.id.product_des_web);
        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("功能介绍");
        iv_back.setOnClickListener(this);

        initWeb();
    }

    private void initWeb() {
        WebSettings webSettings = product_des_web.getSettings();
        //设置webview缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //取消缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // This later call overrides the earlier setUseWideViewPort(true), so the wide viewport
        // ends up off.
        webSettings.setUseWideViewPort(false);
        // Has no visible effect here, since built-in zoom is turned off just above.
        webSettings.setDisplayZoomControls(true);
        product_des_web.loadUrl("http://www.lucky-app.example/introduce_android.html");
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
        return "功能介绍";
    }
}
