/*
 * Lets the user name their column and save it to the server. Pressing the keyboard's search action
 * stores the trimmed name in SP and calls saveColumnInfo. A successful save triggers
 * getColumnInfo, and a successful fetch stores the returned ColumnID, opens MyColumnListActivity
 * and finishes this screen. Both requests are skipped when no userID is stored, which ends the
 * chain. One OnPostListener serves both calls and tells them apart by request code.
 */
package com.solretec.luckdraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.AppManager;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.view.ClearEditText;

public class MyColumnActivity extends BaseActivity
{

	/**
	 * SP keys shared with MyColumnListActivity, which reads the name for its title and the ID for
	 * its query.
	 */
	public static final String COLUMN_NAME = "column_name";
	public static final String COLUMN_ID = "column_id";

	/**
	 * Request codes passed to NetWorkUtils and handed back to onPostListener to pick the branch.
	 */
	private static final int SAVE_COLUMN_INFO = 10001;
	private static final int GET_COLUMN_INFO = 10002;
	
	private TextView tv_catt_title;
	private ImageView iv_catt_left;
	private ClearEditText et_column;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycolumnactivity);
		initView();
	}

	private void initView()
	{
		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
		et_column = (ClearEditText) findViewById(R.id.et_column);
		// The field starts with the last saved name, or empty when none is stored.
		String column_name = SP.getStringSP(MyColumnActivity.this, COLUMN_NAME,
				"");
		et_column.setText(column_name);
		iv_catt_left.setVisibility(View.VISIBLE);

		iv_catt_left.setOnClickListener(this);

		tv_catt_title.setText("我的专栏");
		et_column.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				// Only the search action saves; other editor actions do nothing here. Returning
				// false leaves the event to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					String column_name = et_column.getText().toString().trim();
					// Both branches store the trimmed text, so an entry of only spaces is saved as
					// empty.
					if (TextUtils.isEmpty(column_name))
					{
						SP.putStringSP(MyColumnActivity.this, COLUMN_NAME, "");
					}
					else
					{
						SP.putStringSP(MyColumnActivity.this, COLUMN_NAME,
								column_name);
					}
					saveColumnInfo();
				}
				return false;
			}
		});
	}

	OnPostListener onPostListener = new OnPostListener()
	{

		@Override
		public void onSuccess(String result, int requestTpye)
		{
			switch (requestTpye)
			{
				case SAVE_COLUMN_INFO:
					getColumnInfo();
					break;
				case GET_COLUMN_INFO:
					// An empty reply stores no ID and opens no list, but this screen still
					// finishes below.
					if (!TextUtils.isEmpty(result))
					{
						String column_id = JSONObject.parseObject(result)
								.getString("ColumnID");
						SP.putStringSP(MyColumnActivity.this, COLUMN_ID,
								column_id);
						Intent intent = new Intent();
						intent.setClass(MyColumnActivity.this,
								MyColumnListActivity.class);
						startActivity(intent);
					}
					finish();
					AppManager.finishActivity(MyColumnListActivity.class);
					break;
			}
		}

	};

	/**
	 * 保存专栏名称
	 */
	private void saveColumnInfo()
	{
		String userid = SP
				.getStringSP(MyColumnActivity.this, "userID", "");
		String token = SP
				.getStringSP(MyColumnActivity.this, "token", "");
		String columnID = SP.getStringSP(MyColumnActivity.this,
				COLUMN_ID, "0");
		String column_name = SP.getStringSP(MyColumnActivity.this,
				COLUMN_NAME, "");
		// Without a stored userID nothing is sent, so the save-then-fetch chain never starts.
		if (!TextUtils.isEmpty(userid))
		{
			// An empty name is sent as "@" and the stored column ID is reset to "0". Because
			// columnID was read above, this request still carries the earlier ID, and the reset
			// affects only later reads.
			if(TextUtils.isEmpty(column_name)){
				column_name = "@";
				SP.putStringSP(MyColumnActivity.this,
						COLUMN_ID, "0");
			}
			// Values are positional and must line up with the names in MyConst.argSaveColumnInfo;
			// the name appears twice in that order.
			NetWorkUtils.getResultDoPost(MyColumnActivity.this,
					"SaveColumnInfo",
					MyConst.argSaveColumnInfo, new Object[] { columnID,
							column_name, userid, column_name, token },
					onPostListener, SAVE_COLUMN_INFO);
		}
	}

	/**
	 * 获取专栏信息
	 */
	private void getColumnInfo()
	{
		String userid = SP
				.getStringSP(MyColumnActivity.this, "userID", "");
		String token = SP
				.getStringSP(MyColumnActivity.this, "token", "");
		if (!TextUtils.isEmpty(userid))
		{
			NetWorkUtils.getResultDoPost(MyColumnActivity.this,
					"GetColumnInfo", MyConst.argGetColumnInfo,
					new Object[] { userid, token }, onPostListener,
					GET_COLUMN_INFO);
		}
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
	public String setPageName()
	{
		return "我的栏目";
	}

}
