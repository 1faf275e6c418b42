/*
 * Changes the logged-in user's password in two requests that share one listener. Input is checked
 * locally first. VerifyPassword is then sent with the stored user id and the transformed old
 * password. Only a PasswordOK of "1" leads to UpdatePassword, sent with the user id, the
 * transformed new password and the stored token. A ReturnValue of "1" clears local preferences,
 * opens LoginActivity and finishes all activities. The request type codes TYPE_PWD_CHECK and
 * TYPE_PWD_SURE tell the two responses apart.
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
import com.solretec.luckdraw.utils.AppManager;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.SP;

/**
 * 功能说明：修改密码的Activity
 *
 */
public class UpdatePwdActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title;// 标题
    private Button btn_sure;
    private EditText et_oldPwd;
    private EditText et_newPwd;
    /**
     * After a successful local check, oldPwd and newPwd hold the CommonUtil.setStr results, not
     * the typed text. The UpdatePassword request reads newPwd from this field.
     */
    private String oldPwd;
    private String newPwd;
    private String userName;

    private Context context = this;
    // 校验旧密码
    private static final int TYPE_PWD_CHECK = 100;
    // 更新新密码
    private static final int TYPE_PWD_SURE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        initView();
    }

    /**
     * 功能说明：初始化控件
     */
    private void initView() {
        userName = SP.getStringSP(this, "userName", "");
        tv_title = (TextView) findViewById(R.id.tv_catt_title);
        iv_back = (ImageView) findViewById(R.id.iv_catt_left);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        et_oldPwd = (EditText) findViewById(R.id.et_oldPwd);
        et_newPwd = (EditText) findViewById(R.id.et_newPwd);

        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.title_edit_pwd);

        iv_back.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_catt_left:
                finish();
                break;
            case R.id.btn_sure:
                surePwd();
                break;
        }
    }

    /**
     * 功能说明：检查密码
     */
    private void surePwd() {
        // Input is trimmed, so whitespace-only entries count as empty. Each press re-reads the
        // fields, so a value is never passed through setStr twice.
        oldPwd = et_oldPwd.getText().toString().trim();
        newPwd = et_newPwd.getText().toString().trim();

        // Checks run in order and the first failure shows its toast and sends nothing. The
        // same-password check compares the trimmed typed values before any transformation.
        if (TextUtils.isEmpty(oldPwd)) {
            CommonUtil.showToast(R.string.hint_input_old_pwd, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(newPwd)) {
            CommonUtil.showToast(R.string.hint_input_new_pwd, Toast.LENGTH_SHORT);
        } else if (! CommonUtil.isValidatePasswd(newPwd)) {
            CommonUtil.showToast(R.string.txt_pwd_rule, Toast.LENGTH_SHORT);
        }else if(newPwd.equals(oldPwd)){
            CommonUtil.showToast(R.string.tip_not_same_pwd, Toast.LENGTH_SHORT);
        }else {
            // Falls back to an empty user id when none is stored.
            String userID = SP.getStringSP(this, "userID", "");
            // Both passwords pass through CommonUtil.setStr with the stored user name before
            // sending. The new one is kept in the field for the second request.
            oldPwd = CommonUtil.setStr(userName, oldPwd);
            newPwd = CommonUtil.setStr(userName, newPwd);
            // 判断旧密码是否正确
            NetWorkUtils.getResultDoPost(context, "VerifyPassword", MyConst.argNameVerPwd,
                    new Object[] {userID, oldPwd}, onPostListener, TYPE_PWD_CHECK);
        }
    }

    @Override
    public String setPageName() {
        return getResources().getString(R.string.title_edit_pwd);
    }

    // 网络请求的监听
    OnPostListener onPostListener = new OnPostListener() {
        @Override
        public void onSuccess(String result, int requestTpye) {
            super.onSuccess(result, requestTpye);
            switch (requestTpye) {
                case TYPE_PWD_CHECK:
                    JSONObject json = JSONObject.parseObject(result);
                    String isTure = json.getString("PasswordOK");
                    // If the stored user id or token is empty, no update request is sent and no
                    // toast is shown; control falls through to the break below.
                    if ("1".equals(isTure)) {
                        String userID = SP.getStringSP(context, "userID", "");
                        String token = SP.getStringSP(context, "token", "");
                        if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(token)) {
                            NetWorkUtils.getResultDoPost(context, "UpdatePassword",
                                    MyConst.argNameUpdatePwd, new Object[] {userID, newPwd, token},
                                    onPostListener, TYPE_PWD_SURE);
                            break;
                        }
                    } else {
                        CommonUtil.showToast(R.string.tip_error_old_pwd, Toast.LENGTH_SHORT);
                    }
                    break;
                case TYPE_PWD_SURE:
                    JSONObject json1 = JSONObject.parseObject(result);
                    String flag = json1.getString("ReturnValue");
                    if ("1".equals(flag)) {
                        CommonUtil.showToast(R.string.tip_update_success, Toast.LENGTH_SHORT);
                        // Local preferences are cleared first, then LoginActivity is started with
                        // TabHostActivity's class name as the "pageName" extra, and all activities
                        // are finished last.
                        SP.clearSP(context);//清除保存的本地信息
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("pageName", TabHostActivity.class.getName());
                        startActivity(intent);
                        AppManager.getAppManager().finishAllActivity();
                    } else {
                        CommonUtil.showToast(R.string.tip_update_fail, Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }

        @Override
        public void onFailure(String result, int requestTpye) {
            super.onFailure(result, requestTpye);
            // A failure of either request, verify or update, shows the same update-failed toast.
            CommonUtil.showToast(R.string.tip_update_fail, Toast.LENGTH_SHORT);
        }
    };
}
