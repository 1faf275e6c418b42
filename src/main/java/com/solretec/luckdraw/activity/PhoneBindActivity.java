/*
 * Binds or changes the user's phone number in a three-step server exchange. Tapping the code label
 * checks the number, starts a 60-second countdown and posts GetRandomNumber. Tapping the button
 * checks number and code and posts CheckRandomNumber. A "1" reply there chains SetBindPhoneNumber
 * with the stored user ID and token. One onPostListener handles all three calls, told apart by the
 * request-type tag. On success it returns the new number to the caller with result code 1003 and
 * finishes. The "phoneNum" extra, when present, switches the title and messages from bind to
 * update.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.solretec.luckdraw.utils.CountDownButton;
import com.solretec.luckdraw.utils.SP;

public class PhoneBindActivity extends BaseActivity {
    private TextView tv_title, tv_code;
    private ImageView iv_back;
    private EditText et_phone, et_code;
    private Button btn_reg;
    private CountDownButton countDown;
    /**
     * phoneNum is read again from the field by both getCode and checkCode; the bind request sends
     * whatever value it holds when the check reply arrives.
     */
    private String phoneNum = "", code, returnValue, oldNum;
    private Context context = this;

    /**
     * Tags for the three chained requests; the listener switches on them to pick the next step.
     */
    private final static int TYPE_GET_CODE = 100;
    private final static int TYPE_CHECK_CODE = 101;
    private final static int TYPE_BIND_CODE = 102;
    //绑定手机后返回固定值
    private static final int RES_CODE_BIND = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);
        Intent intent = getIntent();
        if (intent != null) {
            oldNum = intent.getStringExtra("phoneNum");
        }
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_catt_title);
        iv_back = (ImageView) findViewById(R.id.iv_catt_left);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_reg = (Button) findViewById(R.id.btn_reg);
        tv_code = (TextView) findViewById(R.id.tv_code);
        // Having no current number means a first bind; otherwise the screen works as an update,
        // and the toasts in onSuccess follow the same rule.
        if (TextUtils.isEmpty(oldNum)) {
            tv_title.setText(R.string.title_phone_bind);
            btn_reg.setText(R.string.btn_bind);
        } else {
            tv_title.setText(R.string.btn_update_phone);
            btn_reg.setText(R.string.btn_update_phone);
        }

        iv_back.setVisibility(View.VISIBLE);
        // Counts down 60 000 ms in 1 000 ms ticks on tv_code, so the code can be asked for again
        // only after a minute.
        countDown = new CountDownButton(60 * 1000, 1000);
        countDown.init(context, tv_code, getResources().getColor(R.color.background_box));
        btn_reg.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_code:
                getCode();
                break;
            case R.id.btn_reg:
                checkCode();
                break;
            case R.id.iv_catt_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 请求验证码
     */
    private void getCode() {
        phoneNum = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            CommonUtil.showToast(R.string.hint_input_phone, Toast.LENGTH_SHORT);
            return;
        } else {
            // The countdown starts as soon as the number passes the format check, before the
            // server has replied.
            if (CommonUtil.checkCellPhone(phoneNum)) {
                countDown.start();
                NetWorkUtils.getResultDoPost(this, "GetRandomNumber", MyConst.argNameGetCode, new Object[]{phoneNum}, onPostListener, TYPE_GET_CODE);
            } else {
                CommonUtil.showToast(R.string.tip_error_phone, Toast.LENGTH_SHORT);
                return;
            }
        }
    }

    private void checkCode() {
        code = et_code.getText().toString().trim();
        phoneNum = et_phone.getText().toString().trim();
        // Checks run in order: empty number, then bad format, then empty code, so only the first
        // problem is shown.
        if (TextUtils.isEmpty(code) || !CommonUtil.checkCellPhone(phoneNum)) {
            if (TextUtils.isEmpty(phoneNum)) {
                CommonUtil.showToast(R.string.hint_input_phone, Toast.LENGTH_SHORT);
                return;
            } else if (!CommonUtil.checkCellPhone(phoneNum)) {
                CommonUtil.showToast(R.string.tip_error_phone, Toast.LENGTH_SHORT);
                return;
            } else if (TextUtils.isEmpty(code)) {
                CommonUtil.showToast(R.string.hint_input_code, Toast.LENGTH_SHORT);
            } else {
                return;
            }
        } else {
            NetWorkUtils.getResultDoPost(this, "CheckRandomNumber", MyConst.argNameCheckCode,
                    new Object[]{phoneNum, code}, onPostListener, TYPE_CHECK_CODE);
        }
    }

    OnPostListener onPostListener = new OnPostListener() {
        @Override
        public void onSuccess(String result, int requestTpye) {
            super.onSuccess(result, requestTpye);
            // Each of the three replies is a JSON object whose "ReturnValue" field is "1" on
            // success.
            JSONObject json = JSONObject.parseObject(result);
            returnValue = (String) json.get("ReturnValue");
            switch (requestTpye) {
                case TYPE_GET_CODE:
                    if ("1".equals(returnValue)) {
                        CommonUtil.showToast(R.string.tip_success_send_code, Toast.LENGTH_SHORT);
                    } else {
                        CommonUtil.showToast(R.string.tip_fail_send_code, Toast.LENGTH_SHORT);
                    }
                    break;
                case TYPE_CHECK_CODE:
                    if ("1".equals(returnValue)) {
                        // The bind call needs the login saved in SP; a missing value is sent as an
                        // empty string.
                        String userID = SP.getStringSP(context, "userID", "");
                        String token = SP.getStringSP(context, "token", "");
                        NetWorkUtils.getResultDoPost(context, "SetBindPhoneNumber", MyConst.argNameBindPhone,
                                new Object[]{userID, phoneNum, token}, onPostListener, TYPE_BIND_CODE);
                    } else {
                        CommonUtil.showToast(R.string.tip_not_match_phone_code, Toast.LENGTH_SHORT);
                    }
                    break;
                case TYPE_BIND_CODE:
                    if ("1".equals(returnValue)) {
                        if (TextUtils.isEmpty(oldNum)) {
                            CommonUtil.showToast(R.string.tip_success_bind_phone, Toast.LENGTH_SHORT);
                        } else {
                            CommonUtil.showToast(R.string.tip_update_success, Toast.LENGTH_SHORT);
                        }
                        Intent data = new Intent();
                        data.putExtra("phone", phoneNum);
                        // The caller gets the new number under the "phone" extra, with result code
                        // RES_CODE_BIND.
                        setResult(RES_CODE_BIND, data);
                        finish();
                    } else {
                        if (TextUtils.isEmpty(oldNum)) {
                            CommonUtil.showToast(R.string.tip_fail_bind_phone, Toast.LENGTH_SHORT);
                        } else {
                            CommonUtil.showToast(R.string.tip_update_fail, Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(String result, int requestTpye) {
            // Failures of any step only reach the base listener; no message is shown here and the
            // countdown keeps running.
            super.onFailure(result, requestTpye);
        }
    };

    @Override
    public String setPageName() {
        return "绑定手机号页面";
    }
}
