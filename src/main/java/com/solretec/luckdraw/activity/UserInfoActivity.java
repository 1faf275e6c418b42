/*
 * Shows the signed-in user's profile and lets them rename, change the password, bind a phone, bind
 * a Weibo account or sign out. onResume posts GetUserInfo and GetAuthorizeList whenever a userID
 * is stored, and onPostListener dispatches each reply on the request-type tag that was sent with
 * it. Weibo binding is a chain. Tapping layout4 while unbound starts SSO authorization, whose
 * result arrives through onActivityResult into AuthListener, which saves the token and looks up
 * the Weibo user. mListener then hands that user to bindWeibo, and the SetAuthorize reply triggers
 * a fresh authorize-list fetch that relabels tv_wb; mAccessToken is shared along the chain.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.AccessTokenKeeper;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.widget.SignOutDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

/**
 * 我的界面
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Result code given to the caller both on back navigation and on sign-out.
     */
    private final static int RES_CODE_OUT = 1002;//退出登录
    /**
     * Request code for PhoneBindActivity; onActivityResult compares it with the result code, so
     * that screen must return 1003 for the new number to show.
     */
    private final static int RES_CODE_BIND = 1003;// 绑定手机
    /**
     * This and GETAUTHORIZELIST are request-type tags passed to getResultDoPost and switched on in
     * onSuccess, not activity codes.
     */
    private final static int RES_CODE_BIND_WEIBO = 1004;// 绑定微博
    private final static int GETAUTHORIZELIST = 1005;// 获取第三方账号列表

    /**
     * Request-type tag for the GetUserInfo reply.
     */
    public static final int TYPE_USER_INFO = 100;

    private TextView tv_phone, tv_userName, tv_title;
    private TextView tv_wb;
    private Button btn_out;
    private ImageView iv_back, iv8;
    private RelativeLayout layout1;
    private RelativeLayout layout2;
    private RelativeLayout layout3;
    private RelativeLayout layout4;
    private String phoneNumber;
    /**
     * Account type from GetUserInfo: "01" marks Weibo as bound, and anything other than "00"
     * blocks the password screen. It is null until the first reply.
     */
    private String userType;
    private Context context = this;
    // 微博用户信息接口
    private UsersAPI mUsersAPI;
    /**
     * Set by AuthListener once authorization succeeds and read by bindWeibo for the token, refresh
     * token and expiry.
     */
    private Oauth2AccessToken mAccessToken;
    // 微博SSO授权处理
    private SsoHandler mSsoHandler;
    /**
     * 微博认证授权信息
     */
    private AuthInfo mAuthInfo;

    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            // An empty response, or one User.parse cannot turn into a user, ends the flow
            // silently, so no bind is posted.
            if (!TextUtils.isEmpty(response)) {
                // 调用 User#parse 将JSON串解析成User对象
                User user = User.parse(response);
                if (user != null) {
                    bindWeibo(user);
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The parsed error is discarded, so a failed user lookup shows nothing.
            ErrorInfo.parse(e.getMessage());
        }
    };

    OnPostListener onPostListener = new OnPostListener() {
        @Override
        public void onSuccess(String result, int requestTpye) {
            super.onSuccess(result, requestTpye);
            // The progress dialog from onCreate is dismissed on any response, whatever its type.
            progressUtil.dismissProgress();
            switch (requestTpye) {
                case TYPE_USER_INFO:
                    // The nickname is written to SP so that onResume and the feedback page can
                    // reuse it.
                    JSONObject json = JSONObject.parseObject(result);
                    String userName = json.getString("NickName");
                    SP.putStringSP(context, "nickName", userName);
                    phoneNumber = json.getString("PhoneNumber");
                    userType = json.getString("UserType");
                    tv_userName.setText(userName);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        tv_phone.setText(phoneNumber);
                        tv_phone.setTextColor(context.getResources().getColor(R.color.red));
                    } else {
                        tv_phone.setText("未绑定");
                    }
                    // Only "01" counts as bound here; the authorize-list reply can still mark
                    // Weibo as bound when a "01" source appears.
                    if ("01".equals(userType)) {
                        tv_wb.setText("已绑定");
                        tv_wb.setTextColor(context.getResources().getColor(R.color.red));
                    } else {
                        tv_wb.setText("未绑定");
                    }
                    break;
                case RES_CODE_BIND_WEIBO:
                    // 绑定后刷新第三方绑定列表
                    getAuthorizeList();
                    break;
                case GETAUTHORIZELIST:
                    // Each entry with SourceID "01" marks Weibo as bound and hides iv8. This
                    // branch never resets the label to unbound, so a list without such an entry
                    // leaves the earlier text.
                    if (!TextUtils.isEmpty(result)) {
                        JSONArray jsonArray = JSONArray.parseArray(result);
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String SourceID = jsonObject.getString("SourceID");
                            if ("01".equals(SourceID)) {
                                tv_wb.setText("已绑定");
                                iv8.setVisibility(View.INVISIBLE);
                                tv_wb.setTextColor(getResources().getColor(R.color.red));
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onFailure(String result, int requestTpye) {
            super.onFailure(result, requestTpye);
            progressUtil.dismissProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
        // Opened after initView so the views exist. It is shown only here, though every response
        // dismisses it.
        progressUtil.showProgress(context, getString(R.string.txt_loading));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the page, so edits made in EditUserNameActivity show up.
        // Server data is only requested when a userID is stored; without one the progress dialog
        // is closed.
        String userName = SP.getStringSP(this, "nickName", "");
        if (!TextUtils.isEmpty(userName)) {
            tv_userName.setText(userName);
        }
        String userId = SP.getStringSP(this, "userID", "");
        if (!TextUtils.isEmpty(userId)) {
            getUserInfo();
            getAuthorizeList();
        } else {
            progressUtil.dismissProgress();
        }
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_catt_title);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_wb = (TextView) findViewById(R.id.tv_wb);
        iv_back = (ImageView) findViewById(R.id.iv_catt_left);
        btn_out = (Button) findViewById(R.id.btn_out);
        iv8 = (ImageView) findViewById(R.id.iv8);
        layout1 = (RelativeLayout) findViewById(R.id.layout1);
        layout2 = (RelativeLayout) findViewById(R.id.layout2);
        layout3 = (RelativeLayout) findViewById(R.id.layout3);
        layout4 = (RelativeLayout) findViewById(R.id.layout4);

        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText(getResources().getString(R.string.title_user_info));
        btn_out.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);

        /*********************************************
         * 新浪微博认证授权
         ****************************************************/
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Kept as a field so onActivityResult can forward the SSO result to it, and so a tap on
        // layout4 can start authorization with it.
        mSsoHandler = new SsoHandler(this, mAuthInfo);
    }

    private void getUserInfo() {
        String userID = SP.getStringSP(context, "userID", "");
        String token = SP.getStringSP(context, "token", "");
        NetWorkUtils.getResultDoPost(context, "GetUserInfo", MyConst.argNameUserInfo, new Object[]{userID, token}, onPostListener, TYPE_USER_INFO);
    }

    //获取第三方绑定列表
    private void getAuthorizeList() {
        String userID = SP.getStringSP(context, "userID", "");
        String token = SP.getStringSP(context, "token", "");
        NetWorkUtils.getResultDoPost(context, "GetAuthorizeList", MyConst.argGetAuthorizeList, new Object[]{userID, token}, onPostListener, GETAUTHORIZELIST);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout1:
                intent.setClass(context, EditUserNameActivity.class);
                startActivity(intent);
                break;
            case R.id.layout2:
                // Password change is refused only once a userType other than "00" is known; before
                // GetUserInfo replies, userType is null and the screen opens.
                if (!TextUtils.isEmpty(userType) && !userType.equals("00")) {
                    CommonUtil.showToast(R.string.password_disable, Toast.LENGTH_SHORT);
                    break;
                }
                intent.setClass(context, UpdatePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.layout3:
                intent.setClass(context, PhoneBindActivity.class);
                // phoneNumber is still null if GetUserInfo has not replied yet.
                intent.putExtra("phoneNum", phoneNumber);
                startActivityForResult(intent, RES_CODE_BIND);
                break;
            case R.id.layout4:
                String state = tv_wb.getText().toString();
                // The label text doubles as the binding state: authorization starts while it reads
                // "未绑定", the bound Weibo name shows while it reads "已绑定".
                if ("未绑定".equals(state)) {
                    mSsoHandler.authorize(new AuthListener());
                } else if ("已绑定".equals(state)) {
                    intent.setClass(context, BindWeiBoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_out:
                signOut();
                break;
            case R.id.iv_catt_left:
                setResult(RES_CODE_OUT);
                finish();
                break;
            default:
                break;
        }
    }

    private void getWeiboUserInfo(Oauth2AccessToken mAccessToken) {
        // 对UsersAPI实例化
        mUsersAPI = new UsersAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
        // Long.parseLong throws NumberFormatException if the uid is not a decimal number; the
        // lookup result comes back through mListener.
        long uid = Long.parseLong(mAccessToken.getUid());
        mUsersAPI.show(uid, mListener);
    }

    /**
     * 认证授权后回调
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // A valid session saves the token and moves on to the user lookup. Otherwise a toast
            // shows the failure text, with the returned code appended when there is one.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {

                /**
                 * 保存Token到本地
                 */
                AccessTokenKeeper.writeAccessToken(
                        UserInfoActivity.this, mAccessToken);
                getWeiboUserInfo(mAccessToken);
            } else {
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message
                            + "\nObtained the code: "
                            + code;
                }
                CommonUtil.showToast(message, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onCancel() {
            CommonUtil.showToast(
                    R.string.weibosdk_demo_toast_auth_canceled,
                    Toast.LENGTH_SHORT);
        }

        /**
         * Errors during authorization are ignored, so neither a toast nor a bind follows.
         */
        @Override
        public void onWeiboException(WeiboException e) {
        }
    }

    // 绑定微博
    private void bindWeibo(User user) {
        String userId = SP.getStringSP(context, "userID", "");
        String Token = SP.getStringSP(this, "token", "");
        // Without a stored userID, nothing is posted and the Weibo nickname is not saved.
        if (!TextUtils.isEmpty(userId)) {
            String ThirdPartID = user.id;
            String nickName = user.screen_name;
            String AccessToken = mAccessToken.getToken();
            String RefreshToken = mAccessToken.getRefreshToken();
            // 过期时间，距离纪元时间的秒数
            String ExpireDate = mAccessToken.getExpiresTime() / 1000 + "";
            SP.putSP(this, "wei_bo_nickname", nickName);
            // "01" is the same source code that the GETAUTHORIZELIST branch checks. The argument
            // order must match MyConst.argSetAuthorize.
            NetWorkUtils.getResultDoPost(context, "SetAuthorize",
                    MyConst.argSetAuthorize, new Object[]{userId, ThirdPartID,
                            "01", AccessToken, RefreshToken, ExpireDate, Token},
                    onPostListener, RES_CODE_BIND_WEIBO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the SSO handler first so Weibo authorization can complete; the
        // phone branch below is then checked for the same call.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        switch (resultCode) {
            case RES_CODE_BIND:
                if (data != null) {
                    // The "phone" extra from PhoneBindActivity replaces the label directly,
                    // without a new GetUserInfo request.
                    tv_phone.setText(data.getStringExtra("phone"));
                    tv_phone.setTextColor(context.getResources().getColor(R.color.red));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RES_CODE_OUT before default handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RES_CODE_OUT);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String setPageName() {
        return getResources().getString(R.string.title_user_info);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 清除本地数据并退出登录
     */
    public void signOut() {
        // Nothing is cleared until the dialog's ok, and cancel leaves the page as it is.
        new SignOutDialog(context, R.style.dialog, "确定要退出找抽", new SignOutDialog.SignOutDialogListener() {
            @Override
            public void ok() {
                // Stored data is cleared before RES_CODE_OUT is set and the page closes. The code
                // is the same as for back navigation, so the caller cannot tell the two apart by
                // it.
                SP.clearSP(context);
                setResult(RES_CODE_OUT);
                CommonUtil.showToast(R.string.btn_exit_ok, Toast.LENGTH_SHORT);
                finish();
            }

            @Override
            public void cancel() {

            }
        }).show();
    }
}
