/*
 * Shows the user agreement text under a title bar whose back arrow closes the screen.
 */
package com.solretec.luckdraw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretec.luckdraw.R;

/**
 * 用户使用协议
 */
public class RuleActivity extends BaseActivity {
	private ImageView iv_catt_left;
	private TextView tv_catt_title;
	private TextView tv_rule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);
		initView();
	}

	private void initView() {
		iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		tv_rule = (TextView) findViewById(R.id.tv_rule);
		iv_catt_left.setVisibility(View.VISIBLE);
		tv_catt_title.setText("用户使用协议");
		// The agreement body comes from the R.string.txt_rule resource, not from the network.
		tv_rule.setText(R.string.txt_rule);
		iv_catt_left.setOnClickListener(this);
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
		return "用户使用协议";
	}
}
