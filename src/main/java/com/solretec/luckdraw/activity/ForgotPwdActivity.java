/*
 * Resets a forgotten password by phone number and verification code. btn_code validates the number
 * and asks the server whether an account exists for it; only then does it start the countdown and
 * request a code. btn_reg validates number, code and new password, transforms the password with
 * CommonUtil.setStr and submits it. All three requests come back through onPostListener, told
 * apart by request code, and each outcome is shown as a toast.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.CountDownButton;

public class ForgotPwdActivity extends BaseActivity {
    private EditText et_userName, et_code, et_pwd;
    private Button btn_reg, btn_code;
    private ImageView iv_back;
    private Context context = this;
    private CountDownButton countDown;
    /**
     * Holds the last number read by checkPhone or checkCode. The account lookup handler reuses it
     * to request the code, so it must be set before that reply arrives.
     */
    private String phoneNum = "";
    /**
     * acountID holds the lookup reply, where "-1" means no account. pwd holds the transformed
     * password after a submit.
     */
    private String acountID, code, pwd;

    private static final int TYPE_GET_CODE = 100;
    private static final int TYPE_CHECK_PHONE = 104;
    private static final int FORGETPASSWORD = 105;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_catt_left_white);
        et_userName = (EditText) findViewById(R.id.et_userName);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_reg = (Button) findViewById(R.id.btn_reg);
        btn_code = (Button) findViewById(R.id.btn_code);

        // Created once here and started only from the account lookup handler.
        countDown = new CountDownButton(60000, 1000);
        countDown.init(getApplicationContext(), btn_code, getResources().getColor(R.color.white));
        btn_reg.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reg:
                checkCode();
                break;
            case R.id.btn_code:
                checkPhone();
                break;
            case R.id.iv_catt_left_white:
                finish();
                break;
        }
    }

    /**
     * 检查手机
     */
    private void checkPhone() {
        phoneNum = et_userName.getText().toString().trim();
        // An empty field gets the input prompt and a number failing checkCellPhone gets the format
        // error. Only a valid number shows the dialog and goes to the server.
        if (TextUtils.isEmpty(phoneNum)) {
            CommonUtil.showToast(R.string.hint_input_phone, Toast.LENGTH_SHORT);
        } else if (CommonUtil.checkCellPhone(phoneNum)) {
            progressUtil.showProgress(context, getString(R.string.txt_loading));
            NetWorkUtils.getResultDoPost(context, "GetUserIDByAccount", MyConst.argNameAcountID, new Object[]{phoneNum}, onPostListener, TYPE_CHECK_PHONE);
        } else {
            CommonUtil.showToast(R.string.tip_error_phone, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: phone present, phone format, code
     * present, password present, password rule. Nothing is sent until all of them pass.
     */
    private void checkCode() {
        code = et_code.getText().toString().trim();
        pwd = et_pwd.getText().toString().trim();
        phoneNum = et_userName.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            CommonUtil.showToast(R.string.hint_input_phone, Toast.LENGTH_SHORT);
        } else if (!CommonUtil.checkCellPhone(phoneNum)) {
            CommonUtil.showToast(R.string.tip_error_phone, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(code)) {
            CommonUtil.showToast(R.string.hint_input_code, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(pwd)) {
            CommonUtil.showToast(R.string.hint_input_pwd, Toast.LENGTH_SHORT);
        } else if (!CommonUtil.isValidatePasswd(pwd)) {
            CommonUtil.showToast(R.string.hint_input_pwd_reg, Toast.LENGTH_SHORT);
        } else {
            progressUtil.showProgress(context, getString(R.string.txt_loading));
            // The field is overwritten with the result of setStr(phoneNum, pwd), and that result
            // is what the server receives in place of the typed text.
            pwd = CommonUtil.setStr(phoneNum, pwd);
            NetWorkUtils.getResultDoPost(context, "ForgetPassword", MyConst.argForgetPassword, new Object[]{phoneNum, pwd, code}, onPostListener, FORGETPASSWORD);
        }
    }

    OnPostListener onPostListener = new OnPostListener() {
        @Override
        public void onSuccess(String result, int requestTpye) {
            super.onSuccess(result, requestTpye);
            progressUtil.dismissProgress();
            switch (requestTpye) {
                case TYPE_GET_CODE:
                    JSONObject jo = JSONObject.parseObject(result);
                    String sendResult = (String) jo.get("ReturnValue");
                    // Only ReturnValue "1" counts as a sent code; any other value shows the
                    // failure toast.
                    if ("1".equals(sendResult)) {
                        CommonUtil.showToast(R.string.tip_success_send_code, Toast.LENGTH_SHORT);
                    } else {
                        CommonUtil.showToast(R.string.tip_fail_send_code, Toast.LENGTH_SHORT);
                    }
                    break;
                case TYPE_CHECK_PHONE:
                    JSONObject resultObject = JSONObject.parseObject(result);
                    acountID = (String) resultObject.get("ReturnValue");
                    // "-1" means the number has no account, so the countdown is not started and no
                    // code is requested.
                    if ("-1".equals(acountID)) {
                        CommonUtil.showToast(R.string.tip_register_no, Toast.LENGTH_SHORT);
                        return;
                    }
                    countDown.start();
                    // Chained with the same listener, so its reply arrives as TYPE_GET_CODE. The
                    // loading dialog was already dismissed above, so this request runs without
                    // one.
                    NetWorkUtils.getResultDoPost(context, "GetRandomNumber", MyConst.argNameGetCode, new Object[]{phoneNum}, onPostListener, TYPE_GET_CODE);
                    break;
                case FORGETPASSWORD:
                    String resetResult = (String) JSONObject.parseObject(result).get("ReturnValue");
                    // On "1" the page closes after the toast; otherwise the user stays on the page
                    // to retry.
                    if ("1".equals(resetResult)) {
                        CommonUtil.showToast(R.string.tip_update_success, Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        CommonUtil.showToast(R.string.tip_update_fail, Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }

        @Override
        public void onFailure(String result, int requestTpye) {
            super.onFailure(result, requestTpye);
            // Only a failed reset shows a message; failed lookup or code requests show nothing
            // here.
            switch (requestTpye) {
                case FORGETPASSWORD:
                    CommonUtil.showToast(R.string.tip_not_match_phone_code, Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    @Override
    public String setPageName() {
        return getResources().getString(R.string.title_forgot_pwd);
    }
}
