/*
 * Collects a shipping address for a won prize, validates it and posts it to the server's
 * SetUserAddress call. Tapping the location row closes the keyboard and opens a MyPopupWindow
 * picker whose MyPickResultListener fills cityCode, province, city and town; the picker is seeded
 * with those same fields, so reopening it starts at the last choice. Saving reads the form and
 * checks the fields in a fixed order. On a server ReturnValue of "1" it sets result code 1001 and
 * finishes.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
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
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.view.GetPickResultListener;
import com.solretec.luckdraw.view.MyPopupWindow;

/**
 * 抽奖中奖后添加收货地址
 * 
 */
public class AddPrizeAddressActivity extends BaseActivity {

	private TextView tv_catt_title;// 头部
	private TextView tv_catt_right;
	private ImageView iv_catt_left;
	private Context context = this;
	private EditText et_name, et_phonenum, et_address, et_postCode;
	private TextView tv_location;// 所在地区
	private CheckBox checkBox;// 默认收货地址
	/**
	 * Request type tag passed to the network call and matched again in onPostListener to select
	 * the save-response branch.
	 */
	private final static int SAVE_ARRDESS = 100;
	private MyPopupWindow window;
	private ImageView img_location;
	/**
	 * Passed to setResult after a successful save, so a caller that started this screen for a
	 * result can tell that an address was added.
	 */
	private static final int RESULT_CODE = 1001;
	/**
	 * Stays null until the picker returns; saveArrdess uses its emptiness to reject a form with no
	 * area chosen.
	 */
	private String cityCode;// 所在地区区code
	private String city = "";
	private String province = "";
	private String town = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_prize_address);
		initView();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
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

		tv_catt_title.setText(R.string.add_prize_address);

		tv_catt_right.setText(R.string.txt_save);

		iv_catt_left.setVisibility(View.VISIBLE);
		tv_catt_right.setVisibility(View.VISIBLE);
		iv_catt_left.setOnClickListener(this);
		tv_catt_right.setOnClickListener(this);
		tv_location.setOnClickListener(this);

	}

	/**
	 * Receives the picker's choice: results[0] is the text shown in tv_location and results[1] is
	 * the area code.
	 */
	class MyPickResultListener implements GetPickResultListener {

		@Override
		public void onGetResult(Object[] results, int layoutId) {
			if (results.length > 0) {
				// 结果形如 "省-市-区"，第二项为地区code
				String[] array = ((String) results[0]).split("-");
				cityCode = results[1].toString();
				tv_location.setText(results[0].toString());
				province = array[0];
				city = array[1];
				town = array[2];
			}
			else CommonUtil.showToast(R.string.tip_select_again, Toast.LENGTH_SHORT);
		}

		/**
		 * Called by the popup to put back the down-arrow drawable; onClick swaps in the other
		 * arrow drawable when the popup opens.
		 */
		@Override
		public void showJianTou() {
			if (null != window) {
				img_location.setBackgroundResource(R.drawable.jiatou_xiala);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_location:
			// 收货地址
			CommonUtil.closeKeyBoard(this);
			window = new MyPopupWindow(this, new MyPickResultListener(), R.layout.pick_citiy_layout, new String[] { province, city, town });
			window.setBackgroundDrawable(new BitmapDrawable()); // 背景透明
			window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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

	/**
	 * 保存地址。
	 */
	private void saveArrdess() {
		// Checks run in order and only the first failing one shows a toast: name, phone present,
		// phone format, area chosen, detail address present, then detail address at most 41
		// characters. For example, a 42-character address stops at the length toast.
		String name = et_name.getText().toString().trim();
		String phoneNum = et_phonenum.getText().toString().trim();
		String detailAddr = et_address.getText().toString().trim();
		String postCode = et_postCode.getText().toString().trim();
		String userId = SP.getStringSP(this, "userID", "");
		String token = SP.getStringSP(this, "token", "");
		// Sent as "0" unless the default-address checkbox is ticked, in which case it becomes "1".
		String isDefaultAddr = "0";
		// 输入框的效验
		if (TextUtils.isEmpty(name)) {
			CommonUtil.showToast(R.string.tip_input_name, Toast.LENGTH_SHORT);
		}

		else if (TextUtils.isEmpty(phoneNum)) {
			CommonUtil.showToast(R.string.hint_input_phone, Toast.LENGTH_SHORT);
		} else if (!CommonUtil.checkCellPhone(phoneNum)) {
			CommonUtil.showToast(R.string.tip_error_phone, Toast.LENGTH_SHORT);
		}

		else if (TextUtils.isEmpty(cityCode)) {
			CommonUtil.showToast(R.string.input_location, Toast.LENGTH_SHORT);
		}

		else if (TextUtils.isEmpty(detailAddr)) {
			CommonUtil.showToast(R.string.input_address, Toast.LENGTH_SHORT);
		} else if (detailAddr.length() > 41) {
			CommonUtil.showToast(R.string.input_address_limit, Toast.LENGTH_SHORT);
		} else {

			if (checkBox.isChecked()) {
				isDefaultAddr = "1";
			}

			// The request is sent only when both userID and token are stored in SP; otherwise
			// saving does nothing.
			if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
				// The values are positional and must line up with the parameter names in
				// MyConst.argSetUserAddresss.
				NetWorkUtils.getResultDoPost(context, "SetUserAddress", MyConst.argSetUserAddresss, new Object[] { userId, token, name, phoneNum, cityCode, detailAddr,
						postCode, isDefaultAddr }, onPostListener, SAVE_ARRDESS);
			}

		}

	}

	OnPostListener onPostListener = new OnPostListener() {
		@Override
		public void onSuccess(String result, int requestTpye) {
			super.onSuccess(result, requestTpye);
			switch (requestTpye) {
			case SAVE_ARRDESS:
				// The response is parsed as a JSON object and its ReturnValue field is compared as
				// a string; only "1" counts as success.
				String value = JSONObject.parseObject(result).getString("ReturnValue");
				if ("1".equals(value)) {
					// Disabling the save button before finishing stops a second tap from posting
					// the same address again.
					tv_catt_right.setClickable(false);
					CommonUtil.showToast(R.string.tip_success_add_address, Toast.LENGTH_SHORT);
					setResult(RESULT_CODE);
					finish();
				} else {
					CommonUtil.showToast(R.string.tip_fail_add_address, Toast.LENGTH_SHORT);
					return;
				}
				break;
			}

		};

		@Override
		public void onFailure(String result, int requestTpye) {
			super.onFailure(result, requestTpye);
		}

	};

	@Override
	public String setPageName() {
		return getResources().getString(R.string.add_prize_address);
	}
}
