package com.solretec.luckdraw.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.db.DialogCityDBUtil;
import com.solretec.luckdraw.domain.UserAddress;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.view.GetPickResultListener;
import com.solretec.luckdraw.view.MyPopupWindow;

public class EditAddressActivity extends BaseActivity
{

	private CheckBox checkBox;
	/**
	 * Holds "1" or "0"; first copied from the address, then overwritten from the checkbox at save
	 * time.
	 */
	private String isDefault = "0";
	private Context context = this;
	private TextView tv_catt_right;
	private EditText et_name;
	private EditText et_phonenum;
	private EditText et_address;
	private EditText et_postCode;
	private UserAddress userAddr;
	private static final int SAVE_ARRDESS = 100; // 保存地址
	private String addrID;
	private TextView tv_location;
	private MyPopupWindow window;
	private TextView tv_catt_title;
	private ImageView iv_catt_left;
	/**
	 * The region code sent to the server; set from the address, then replaced by each picker
	 * result.
	 */
	private String cityCode;
	private ImageView img_location;
	/**
	 * These three start empty and are filled by getDesc and by the picker, so each popup opens on
	 * the current region.
	 */
	private String city = "";
	private String province = "";
	private String town = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_prize_address);
		initView();
	}

	private void initView()
	{
		Intent data = getIntent();
		if (null != data)
		{
			userAddr = (UserAddress) data.getSerializableExtra("UserAddress");
		}
		iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
		img_location = (ImageView) findViewById(R.id.img_location);
		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		tv_catt_right = (TextView) findViewById(R.id.tv_catt_right);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		tv_location = (TextView) findViewById(R.id.tv_location);
		et_address = (EditText) findViewById(R.id.et_address);
		et_postCode = (EditText) findViewById(R.id.et_postCode);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		tv_catt_title.setText(R.string.edit_prize_address);
		tv_catt_right.setText(R.string.txt_save);
		iv_catt_left.setVisibility(View.VISIBLE);
		tv_catt_right.setVisibility(View.VISIBLE);

		// userAddr is read here without a null check, so the activity expects the extra to be
		// present.
		addrID = userAddr.getAddressID();
		cityCode = userAddr.getCityCode();
		isDefault = userAddr.getIsDefault();
		et_name.setText(userAddr.getReceiverName());
		et_phonenum.setText(userAddr.getReceiverPhone());
		et_postCode.setText(userAddr.getPostCode());
		et_address.setText(userAddr.getAddress());
		tv_location.setText(getDesc(cityCode));
		// Only the exact value "1" checks the box; any other value, including null, leaves it
		// unchecked.
		if ("1".equals(isDefault))
		{
			checkBox.setChecked(true);
		} else
		{
			checkBox.setChecked(false);
		}
		iv_catt_left.setOnClickListener(this);
		tv_catt_right.setOnClickListener(this);
		tv_location.setOnClickListener(this);
	}

	/**
	 * Opens the city database for this one lookup and closes it again, then splits the description
	 * on "-". For example "A-B-C" gives province A, city B and town C, so the description needs at
	 * least three parts.
	 */
	private String getDesc(String pcode)
	{
		DialogCityDBUtil.initDialogCityDB(context);
		String desc = DialogCityDBUtil.getDescByCode(context, pcode);
		DialogCityDBUtil.shutDownDatabase();
		String[] cityInfos = desc.split("-");
		province = cityInfos[0];
		city = cityInfos[1];
		town = cityInfos[2];
		return desc;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_location:// 选择地区弹窗
			// The keyboard is closed before the popup appears at the bottom of the main view.
			CommonUtil.closeKeyBoard(this);
			window = new MyPopupWindow(this, new MyPickResultListener(), R.layout.pick_citiy_layout, new String[]
			{ province, city, town });
			window.setBackgroundDrawable(new BitmapDrawable()); // 设置背景为可点击
			window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// The arrow icon changes while the popup is open; showJianTou changes it back.
			img_location.setBackgroundResource(R.drawable.jiatou_huitan);
			break;
		case R.id.iv_catt_left:
			finish();
			break;
		case R.id.tv_catt_right:
			saveArrdess();
			break;
		}
	}

	private void saveArrdess()
	{
		String name = et_name.getText().toString().trim();
		String phonenum = et_phonenum.getText().toString().trim();
		String detailAddr = et_address.getText().toString().trim();
		String postCode = et_postCode.getText().toString().trim();
		String userId = SP.getStringSP(this, "userID", "");
		String token = SP.getStringSP(this, "token", "");

		// Each check runs in order, and the first one that fails shows its toast and stops the
		// save. For the detail address, 41 characters pass and 42 are rejected.
		if (TextUtils.isEmpty(name))
		{
			CommonUtil.showToast(R.string.tip_input_name, Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(phonenum))
		{
			CommonUtil.showToast(R.string.hint_input_phone, Toast.LENGTH_SHORT);
		} else if (!CommonUtil.checkCellPhone(phonenum))
		{
			CommonUtil.showToast(R.string.tip_error_phone, Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(cityCode))
		{
			CommonUtil.showToast(R.string.tip_select_address, Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(detailAddr))
		{
			CommonUtil.showToast(R.string.input_address, Toast.LENGTH_SHORT);
		} else if (detailAddr.length() > 41)
		{
			CommonUtil.showToast(R.string.input_address_limit, Toast.LENGTH_SHORT);
		} else
		{
			if (checkBox.isChecked())
			{
				isDefault = "1";
			} else
			{
				isDefault = "0";
			}
			// Without a stored user ID and token nothing is posted and no message is shown.
			if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token))
			{// 传入的参数：用户ID，token，用户地址ID，用户真实姓名，移动电话，城市ID
				// ，用户详细地址，邮政编码，是否默认地址（0否1是）
				NetWorkUtils
						.getResultDoPost(context, "EditUserAddress", MyConst.editDelUserAddr,
								new Object[]
								{ userId, token, addrID, name, phonenum, cityCode, detailAddr, postCode, isDefault },
								onPostListener, SAVE_ARRDESS);
			}
		}
	}

	OnPostListener onPostListener = new OnPostListener()
	{
		@Override
		public void onSuccess(String result, int requestTpye)
		{
			super.onSuccess(result, requestTpye);
			switch (requestTpye)
			{
			case SAVE_ARRDESS:
				JSONObject backValue = JSONObject.parseObject(result);
				String returnValue = backValue.getString("ReturnValue");
				if ("1".equals(returnValue))
				{
					// Disabling save keeps a second tap from posting again before the activity
					// closes.
					tv_catt_right.setClickable(false);
					CommonUtil.showToast(R.string.tip_success_edit_address, Toast.LENGTH_SHORT);
					Intent intent = new Intent();
					// Announces the change with an "action.address" broadcast before this page
					// finishes.
					intent.setAction("action.address");
					sendBroadcast(intent);
					finish();
				} else
				{
					CommonUtil.showToast(R.string.tip_fail_add_address, Toast.LENGTH_SHORT);
				}
				break;
			}
		}

		@Override
		public void onFailure(String result, int requestTpye)
		{
			super.onFailure(result, requestTpye);
		}
	};

	class MyPickResultListener implements GetPickResultListener
	{

		@Override
		public void onGetResult(Object[] results, int layoutId)
		{
			// results[0] is the "province-city-town" text and results[1] the region code; an empty
			// array asks the user to pick again and keeps the old choice.
			if (results.length > 0)
			{
				String[] cityInfos = ((String) results[0]).split("-");
				cityCode = results[1].toString();
				tv_location.setText(results[0].toString());
				province = cityInfos[0];
				city = cityInfos[1];
				town = cityInfos[2];
			} else
			{
				CommonUtil.showToast(R.string.tip_select_again, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void showJianTou()
		{
			// The arrow is reset only once a popup has been created.
			if (window != null)
			{
				img_location.setBackgroundResource(R.drawable.jiatou_xiala);
			}
		}
	}

	@Override
	public String setPageName()
	{
		return getResources().getString(R.string.edit_prize_address);
	}

}
