/*
 * Shows an about screen with the app version and two tappable rows: one opens ProductDesActivity
 * and the other asks for confirmation before placing a phone call. initView registers the activity
 * itself as click listener for the back arrow and both rows, and onClick dispatches on the view
 * id.
 */
package com.solretec.luckdraw.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solretec.luckdraw.LuckDrawApplication;
import com.solretec.luckdraw.R;

/**
 * 
 * @ClassName: AboutUsActivity
 * @Description: 关于我们
 * 
 */
public class AboutUsActivity extends BaseActivity {

	/**
	 * Refers to this activity; used as the Context for the version lookup and the feedback intent.
	 */
	private Context context = this;
	// 电话
	private RelativeLayout phone_linear;
	// 用户反馈
	private RelativeLayout user_feedback_linear;
	//头部
	private ImageView iv_catt_left;
	private TextView tv_catt_title,tv_catt_version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initView();
	}

	private void initView() {
		iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		
		tv_catt_version = (TextView) findViewById(R.id.tv_catt_version);
		phone_linear = (RelativeLayout) findViewById(R.id.phone_linear);
		user_feedback_linear = (RelativeLayout) findViewById(R.id.user_feedback_linear);

		String	versionName =LuckDrawApplication.getInstance().getVersion(context);
		// The version name gets a "V" prefix, so a version name of 1.2 is shown as V1.2.
		tv_catt_version.setText("V"+versionName);
		user_feedback_linear.setOnClickListener(this);
		iv_catt_left.setVisibility(View.VISIBLE);
		tv_catt_title.setText(R.string.about_us);
		iv_catt_left.setOnClickListener(this);
		phone_linear.setOnClickListener(this);
	}

	/**
	 * Shared by the back arrow and both rows; the ids here must match the views given this
	 * activity as listener in initView, and any other id falls through and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_feedback_linear:
			Intent intent = new Intent();
			intent.setClass(context, ProductDesActivity.class);
			startActivity(intent);
			break;
		case R.id.phone_linear:
			phoneDilog();
			break;
		case R.id.iv_catt_left:
			finish();
			break;
		}
	}

	/**
	 * 弹出拨打客服电话的对话框
	 */
	@SuppressLint("NewApi")
	private void phoneDilog() {

		// The confirm button starts an ACTION_CALL intent, which dials at once instead of opening
		// the dialer and so needs the call-phone permission; the cancel button has a null
		// listener, which just closes the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setMessage("010-55501234").setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "010-55501234"));
				startActivity(intent);

			}
		}).setNegativeButton("取消", null);
		dialog.create().show();
	}

	/**
	 * Returns the same string resource used for the header title, so the page name and the title
	 * match.
	 */
	@Override
	public String setPageName() {
		return getResources().getString(R.string.about_us);
	}
}
