/*
 * Shows the nickname of the bound Weibo account, read from shared preferences under
 * "wei_bo_nickname". onCreate inflates the layout and initView fills the title bar and nickname.
 * The only click this activity handles is the left title-bar image, which closes the activity.
 */
package com.solretec.luckdraw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.utils.SP;

/** 绑定微博界面 */
public class BindWeiBoActivity extends BaseActivity {
	private TextView tv_catt_title;
	private ImageView iv_catt_left;
	private TextView tv_nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_weibo);
		initView();
	}

	private void initView() {
		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_catt_title.setText(R.string.title_bind_weibo);
		iv_catt_left.setVisibility(View.VISIBLE);
		// The activity itself is the listener, so taps on this image reach onClick below.
		iv_catt_left.setOnClickListener(this);
		//设置微博昵称
		String nickName = SP.getStringSP(this, "wei_bo_nickname", "");
		// When nothing is stored, the default "" leaves the nickname blank.
		tv_nickname.setText(nickName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_catt_left:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public String setPageName() {
		return this.getResources().getString(R.string.title_bind_weibo);
	}

}
