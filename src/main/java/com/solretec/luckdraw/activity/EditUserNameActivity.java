/*
 * Lets the user change their nickname. The form is prefilled with the "nickName" stored in SP, and
 * saving rejects an empty name, then posts UpdateNickname with the user ID, the name and the
 * token. On a "1" ReturnValue the new name goes back to the caller under result code 1000 and the
 * page closes.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.SP;

/**
 * 修改用户昵称
 */
public class EditUserNameActivity extends BaseActivity
{

	private Context context = this;
	private TextView tv_catt_right;
	private TextView tv_catt_left;
	private EditText et_userName;
	private TextView tv_title;
	private String userName;
	private String nickName;
	private static final int TPYE_REQUEST = 100;// 修改昵称的请求值
	/**
	 * The caller tells this result apart by this code and reads the "nickName" extra.
	 */
	private static final int RES_CODE_NICK_NAME = 1000;// 返回昵称的结果码

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_name);
		userName = SP.getStringSP(context, "nickName", "");
		initView();
	}

	private void initView()
	{
		tv_title = (TextView) findViewById(R.id.tv_catt_title);
		tv_catt_left = (TextView) findViewById(R.id.tv_catt_left);
		tv_catt_right = (TextView) findViewById(R.id.tv_catt_right);
		et_userName = (EditText) findViewById(R.id.et_userName);

		tv_title.setText(R.string.title_edit_user);
		tv_catt_right.setText(R.string.txt_save);
		tv_catt_left.setVisibility(View.VISIBLE);
		tv_catt_right.setVisibility(View.VISIBLE);
		tv_catt_right.setTextColor(getResources().getColor(R.color.status_color));

		et_userName.setText(userName);

		tv_catt_left.setText("取消");
		tv_catt_left.setTextColor(getResources().getColor(R.color.status_color));

		tv_catt_left.setOnClickListener(this);
		tv_catt_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_catt_left:
			finish();
			break;
		case R.id.tv_catt_right:
			saveUserName();
			break;
		}

	}

	// 调用接口存储用户昵称
	private void saveUserName()
	{
		String userID = SP.getStringSP(context, "userID", "");
		String token = SP.getStringSP(context, "token", "");
		// Kept in a field so that onSuccess returns exactly the name that was sent, not whatever
		// is in the box later.
		nickName = et_userName.getText().toString().trim();
		if (TextUtils.isEmpty(nickName))
		{
			CommonUtil.showToast(R.string.tip_input_username, Toast.LENGTH_SHORT);
		} else
		{
			// Arguments follow MyConst.argNameUpdateNickName: user ID, nickname, token. User ID
			// and token are sent as read, even when empty.
			NetWorkUtils.getResultDoPost(context, "UpdateNickname", MyConst.argNameUpdateNickName,
					new Object[]
					{ userID, nickName, token }, onPostListener, TPYE_REQUEST);
		}
	}

	OnPostListener onPostListener = new OnPostListener()
	{
		@Override
		public void onSuccess(String result, int requestTpye)
		{
			super.onSuccess(result, requestTpye);
			JSONObject backValue = JSONObject.parseObject(result);
			String returnValue = backValue.getString("ReturnValue");
			// Only the exact string "1" counts as success; any other value shows the failure toast
			// and keeps the page open.
			if ("1".equals(returnValue))
			{
				// 保存成功后把新昵称返回给上一页面
				Intent data = new Intent();
				data.putExtra("nickName", nickName);
				// The result is set before finish so the previous page receives it when this one
				// closes.
				setResult(RES_CODE_NICK_NAME, data);
				CommonUtil.showToast(R.string.tip_update_success, Toast.LENGTH_SHORT);
				finish();
			} else
			{
				CommonUtil.showToast(R.string.tip_update_fail, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onFailure(String result, int requestTpye)
		{
			super.onFailure(result, requestTpye);
		}
	};

	@Override
	public String setPageName()
	{
		return getResources().getString(R.string.title_edit_user);
	}
}
