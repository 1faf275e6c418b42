/*
 * Registers a new account from a phone number, a verification code and a password. Tapping the
 * code button first asks the server whether the phone already belongs to an account. Only a "-1"
 * reply starts the countdown and requests a code; any other reply tells the user to log in.
 * Tapping register validates the inputs locally, transforms the password with the phone number and
 * posts the registration. All requests share one listener that branches on the request-type
 * constant, stores the returned credentials on success, and then either opens the page named in
 * the launching intent or broadcasts a UI refresh.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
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
import com.solretec.luckdraw.utils.AppManager;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.CountDownButton;
import com.solretec.luckdraw.utils.PushUtils;
import com.solretec.luckdraw.utils.SP;

public class RegisterActivity extends BaseActivity {
    private EditText et_userName, et_pwd, et_code;
    private Button btn_reg;
    private Button btn_code;
    private Context context;
    // 是否使用并同意协议
    private CheckBox checkBox;
    private TextView rule_tv;
    // 获取验证码
    private static final int TYPE_GET_CODE = 100;
    // 注册
    private static final int TYPE_REGISTE = 102;
    // 检测手机是否被注册
    private static final int TYPE_CHECK_PHONE = 104;
    // 获取验证码返回结果
    private static final String GETRANDOMNUMBER_RETURN_OK = "1";
    // 检测手机是否被注册结果
    private static final String CHECKMOBILE_RETURN_FAIL = "-1";
    private ImageView iv_back;
    /**
     * Refreshed from the input on each button press and read later by the response listener, so
     * the code request and the saved user name use the number captured at the last press, not
     * whatever is in the field when the reply arrives.
     */
    private String phoneNum = "";
    /**
     * passWord is replaced by its CommonUtil.setStr form before the register request, and that
     * transformed value is the one saved on success.
     */
    private String passWord, code;
    /**
     * Taken from the "pageName" extra as a class name; it is null when the extra is absent, which
     * makes closeAct broadcast instead of navigating.
     */
    private String pageName;//待跳转界面名称
    private String userID, token;
    private CountDownButton countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        initView();
    }

    private void initView() {
        Intent data = getIntent();
        if (data != null) {
            pageName = data.getStringExtra("pageName");
        }

        rule_tv = (TextView) findViewById(R.id.rule_tv);
        iv_back = (ImageView) findViewById(R.id.iv_catt_left_white);
        et_userName = (EditText) findViewById(R.id.et_userName);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_reg = (Button) findViewById(R.id.btn_reg);
        btn_code = (Button) findViewById(R.id.btn_code);
        checkBox = (CheckBox) findViewById(R.id.checkBox);

        iv_back.setVisibility(View.VISIBLE);

        // Built with 60 000 and 1 000 milliseconds and bound to the code button here, but started
        // only from the check-phone reply, so a rejected or failed phone check leaves the button
        // untouched.
        countDown = new CountDownButton(60 * 1000, 1000);
        countDown.init(getApplicationContext(), btn_code, getResources().getColor(R.color.white));

        String rule = getResources().getString(R.string.txt_agreement_protocol);
        SpannableString spannableString = new SpannableString(rule);
        UnderlineSpan span = new UnderlineSpan();
        // Underlines from character index 7 to the end of the agreement text; the string must be
        // at least 7 characters long or setSpan throws.
        spannableString.setSpan(span, 7, rule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append rather than setText keeps any text the layout already put in the view ahead of
        // the underlined agreement.
        rule_tv.append(spannableString);

        rule_tv.setOnClickListener(this);
        btn_reg.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.btn_code:
                checkPhone();
                break;
            case R.id.rule_tv:
                i.setClass(context, RuleActivity.class);
                startActivity(i);
                break;
            case R.id.btn_reg:
                checkCode();
                break;
            case R.id.iv_catt_left_white:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public String setPageName() {
        return getResources().getString(R.string.btn_register);
    }

    /**
     * With a target page, both login screens are closed and the named activity is started by class
     * name. Without one, only LoginActivity is closed and an "action.updateUI" broadcast lets
     * listening screens refresh. In both cases this activity finishes after the success toast.
     */
    private void closeAct(String userId, String token) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(pageName)) {
            AppManager.getAppManager().finishActivity(LoginLauncherActivity.class);
            AppManager.getAppManager().finishActivity(LoginActivity.class);
            intent.setClassName(context, pageName);
            startActivity(intent);
        } else {
            // 广播
            AppManager.getAppManager().finishActivity(LoginActivity.class);
            intent.setAction("action.updateUI");
            sendBroadcast(intent);
        }
        CommonUtil.showToast(R.string.tip_success_register, Toast.LENGTH_SHORT);
        this.finish();
    }

    private void checkPhone() {
        //1检查手机号是否输入、合理
        phoneNum = et_userName.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            CommonUtil.showToast(R.string.hint_input_phone, Toast.LENGTH_SHORT);
        } else if (CommonUtil.checkCellPhone(phoneNum)) {
            // The progress dialog stays up until the listener's success or failure callback
            // dismisses it; the follow-up code request is sent without showing it again.
            progressUtil.showProgress(context, getString(R.string.txt_loading));
            NetWorkUtils.getResultDoPost(this, "GetUserIDByAccount",
                    MyConst.argNameAcountID, new Object[]{phoneNum},
                    onPostListener, TYPE_CHECK_PHONE);
        } else {
            CommonUtil.showToast(R.string.tip_error_phone, Toast.LENGTH_SHORT);
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: phone
     * present, code present, password present, password format, then the agreement box. Here the
     * phone is only checked for being non-empty, not for its format.
     */
    private void checkCode() {
        code = et_code.getText().toString().trim();
        passWord = et_pwd.getText().toString().trim();
        phoneNum = et_userName.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            CommonUtil.showToast(R.string.hint_input_phone, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(code)) {
            CommonUtil.showToast(R.string.hint_input_code, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(passWord)) {
            CommonUtil.showToast(R.string.hint_input_pwd, Toast.LENGTH_SHORT);
        } else if (!CommonUtil.isValidatePasswd(passWord)) {
            CommonUtil.showToast(R.string.hint_input_pwd_reg,
                    Toast.LENGTH_SHORT);
        } else if (!checkBox.isChecked()) {
            CommonUtil.showToast(R.string.check_agreement_protocol,
                    Toast.LENGTH_SHORT);
        } else {
            progressUtil.showProgress(context, getString(R.string.txt_loading));
            // The raw password is replaced before sending; the value array then holds the phone,
            // the transformed password, the phone again and the code, in that order.
            passWord = CommonUtil.setStr(phoneNum, passWord);
            NetWorkUtils.getResultDoPost(this, "RegisterUser",
                    MyConst.argNameRegister, new Object[]{phoneNum,
                            passWord, phoneNum, code}, onPostListener,
                    TYPE_REGISTE);
        }
    }

    /**
     * Shared by all three requests; requestTpye picks the branch, and each callback first
     * dismisses the progress dialog.
     */
    OnPostListener onPostListener = new OnPostListener() {

        @Override
        public void onSuccess(String result, int requestTpye) {
            super.onSuccess(result, requestTpye);
            progressUtil.dismissProgress();
            switch (requestTpye) {
                case RegisterActivity.TYPE_GET_CODE:
                    JSONObject json = JSONObject.parseObject(result);
                    // The code-send result is read from the ReturnValue field, and only the string
                    // "1" counts as sent.
                    String returnValue = (String) json.get("ReturnValue");
                    if (RegisterActivity.GETRANDOMNUMBER_RETURN_OK.equals(returnValue)) {
                        CommonUtil.showToast(R.string.tip_success_send_code, Toast.LENGTH_SHORT);
                    } else {
                        CommonUtil.showToast(R.string.tip_fail_send_code, Toast.LENGTH_SHORT);
                    }
                    break;
                case RegisterActivity.TYPE_REGISTE:
                    json = JSONObject.parseObject(result);
                    // Token and UserID are stored together with the phone number and the
                    // transformed password, and MyConst.saveInfo is set, before push is
                    // initialised and the screen is closed.
                    token = json.getString("Token");
                    userID = json.getString("UserID");
                    SP.putStringSP(context, "userID", userID);
                    SP.putStringSP(context, "token", token);
                    SP.putStringSP(context, "userName", phoneNum);
                    SP.putStringSP(context, "passWord", passWord);
                    MyConst.saveInfo = true;
//					保存推送
                    PushUtils.initPush(getApplicationContext());
                    
                    closeAct(userID, token);
                    break;
                case RegisterActivity.TYPE_CHECK_PHONE:
                    json = JSONObject.parseObject(result);
                    returnValue = (String) json.get("ReturnValue");
                    // A "-1" from GetUserIDByAccount is treated as the number being free, so the
                    // countdown starts and a code is requested. Any other value means an account
                    // exists, and the user is told to log in instead.
                    if (RegisterActivity.CHECKMOBILE_RETURN_FAIL.equals(returnValue)) {
                        countDown.start();
                        NetWorkUtils.getResultDoPost(
                                RegisterActivity.this,
                                "GetRandomNumber",
                                MyConst.argNameGetCode, new Object[]{phoneNum},
                                onPostListener, TYPE_GET_CODE);
                    } else {
                        CommonUtil.showToast(R.string.tip_direct_login, Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(String result, int requestTpye) {
            super.onFailure(result, requestTpye);
            // Only a failed registration shows the user a message; a failed phone check or code
            // request just closes the progress dialog.
            progressUtil.dismissProgress();
            switch (requestTpye) {
                case RegisterActivity.TYPE_GET_CODE:
                    break;
                case RegisterActivity.TYPE_REGISTE:
                    CommonUtil.showToast(R.string.tip_not_match_phone_code, Toast.LENGTH_SHORT);
                    break;
                case RegisterActivity.TYPE_CHECK_PHONE:
                default:
                    break;
            }
        }
    };
}
