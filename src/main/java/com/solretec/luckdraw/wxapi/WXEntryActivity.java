/*
 * Receives WeChat SDK callbacks for both sharing and authorization. A successful authorization
 * starts a chain of three posts: the returned code is exchanged for an access token, the token
 * fetches the user's profile, and the profile registers the user with the app's server. Each
 * response reaches onPostListener.onSuccess under a request type that starts the next step, so the
 * fields access_token, openid, refreshToken, expireDate and nickName carry state between steps
 * until the login step saves them. A successful share instead records a forward history and then
 * requests the remaining draw times. onCreate also reads static flags from other screens to decide
 * whether to rebuild the task around TabHostActivity.
 */
package com.solretec.luckdraw.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.LuckDrawApplication;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.activity.HomeDetailsActivity;
import com.solretec.luckdraw.activity.LotteryWheelActivity;
import com.solretec.luckdraw.activity.TabHostActivity;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.AppManager;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.LogUtil;
import com.solretec.luckdraw.utils.PushUtils;
import com.solretec.luckdraw.utils.SP;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 代码功能：微信授权登录、微信分享（授权登录和分享都会进入这个页面）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private Context context = WXEntryActivity.this;
    private final static int TPYE_TOKEN = 100;
    private final static int TPYE_USERINFO = 101;
    private final static int TPYE_LOGIN = 102;
    private final int SET_FORWARD_HISTORY = 103;//转发抽奖历史记录统计
    private final int GET_LEFT_DRAW_TIMES = 104;//获取剩余抽奖次数
    private String access_token;
    private String openid;
    private String refreshToken;
    /**
     * Public and static so another screen can set it before starting a WeChat login; onCreate
     * resets it after reading, so it affects only one entry into this activity.
     */
    public static Boolean managerLogin = false;
    private String expireDate;
    private String nickName;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", false);
        // The SDK reads the launching intent and reports back through onReq or onResp on this
        // handler.
        api.handleIntent(getIntent(), this);
        // Three cases: a flagged login clears the stack and opens the tab host with isToCenter; a
        // non-share entry clears the stack and opens the plain tab host; a share from
        // HomeDetailsActivity only resets its flag and leaves the stack alone.
        if (managerLogin) {
            managerLogin = false;
            AppManager.getAppManager().finishAllActivity();
            Intent intent = new Intent();
            intent.setClass(WXEntryActivity.this, TabHostActivity.class);
            intent.putExtra("isToCenter", true);
            startActivity(intent);
        } else if (!HomeDetailsActivity.isWeiXinShare) {
            AppManager.getAppManager().finishAllActivity();
            Intent intent = new Intent();
            intent.setClass(WXEntryActivity.this, TabHostActivity.class);
            startActivity(intent);
        } else {
            HomeDetailsActivity.isWeiXinShare = false;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the new result rather than handling
        // the earlier one again.
        setIntent(intent);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtil.info(WXEntryActivity.class, "onReq(BaseReq req)");
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.info(WXEntryActivity.class, "onResp(BaseReq req)");
        // Only cancel and success are handled; any other error code goes straight to finish with
        // no message.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // A response type of 2 is treated as a share result, so only shares show the
                // cancel toast.
                if (2 == resp.getType()) {
                    CommonUtil.showToast(R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_SHORT);
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (2 == resp.getType()) {
                    CommonUtil.showToast("分享成功", Toast.LENGTH_SHORT);
                    setForwardHistory("02");
                } else {
                    // Every successful response whose type is not 2 is cast to SendAuth.Resp, so
                    // this branch expects authorization responses only.
                    SendAuth.Resp resp2 = (SendAuth.Resp) resp;
                    String code = resp2.code;
                    getAccessToken(code);
                }
                break;
        }
        // The activity finishes right after dispatching; posts started above still report later to
        // onPostListener.
        finish();
    }

    //获取到分享的时候掉用
    public void setForwardHistory(String SourceID) {
        // The two source checks are independent, so when both screens hold "11" two
        // forward-history posts are sent, each with its own lotteryID.
        if (!TextUtils.isEmpty(HomeDetailsActivity.lotterySourceID) && "11".equals(HomeDetailsActivity.lotterySourceID)) {
            // Falls back to "0" when no user ID has been stored yet.
            String userId = SP.getStringSP(context, "userID", "0");
            NetWorkUtils.getResultDoPost(context, "SetForwardHistory", MyConst.argSetForwardHistory, new Object[]{userId, HomeDetailsActivity.lotteryID, SourceID}, onPostListener, SET_FORWARD_HISTORY);
        }
        if (!TextUtils.isEmpty(LotteryWheelActivity.lotterySourceID) && "11".equals(LotteryWheelActivity.lotterySourceID)) {
            String userId = SP.getStringSP(context, "userID", "0");
            NetWorkUtils.getResultDoPost(context, "SetForwardHistory", MyConst.argSetForwardHistory, new Object[]{userId, LotteryWheelActivity.lotteryID,  SourceID}, onPostListener, SET_FORWARD_HISTORY);
        }
    }

    //获取剩余抽奖次数
    private void getLeftDrawTimes() {
        // Reads only HomeDetailsActivity's source and lottery IDs, even when the forward came from
        // LotteryWheelActivity.
        if("11".equals(HomeDetailsActivity.lotterySourceID)) {
            String userid = SP.getStringSP(context, "userID", "");
            String token = SP.getStringSP(context, "token", "");
            // The post is skipped unless both a user ID and a token are stored, that is, unless a
            // login has completed.
            if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(token) ) {
                NetWorkUtils.getResultDoPost(context, "GetLeftDrawTimes",
                        MyConst.argGetLeftDrawTimes,
                        new Object[]{userid, HomeDetailsActivity.lotteryID, token},
                        onPostListener, GET_LEFT_DRAW_TIMES);
            }
        }
    }

    private void getAccessToken(String code) {
        NetWorkUtils.weiboDoPost("https://api.weixin.qq.com/sns/oauth2/access_token?", new String[]{"appid", "secret", "code", "grant_type"},
                new Object[]{"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET", code, "authorization_code"},
                onPostListener, TPYE_TOKEN);
    }

    /**
     * Shared by every post in this activity; requestTpye selects the step, so each request type
     * must be unique among the constants above.
     */
    OnPostListener onPostListener = new OnPostListener() {
        @Override
        public void onSuccess(String result, int requestTpye) {
            super.onSuccess(result, requestTpye);
            String deviceID = LuckDrawApplication.getInstance().getDeviceId_2();
            switch (requestTpye) {
                case TPYE_TOKEN:
                    // The token response supplies the openid and token that the user-info request
                    // needs, so the profile call can only start from here.
                    JSONObject json = JSONObject.parseObject(result);
                    access_token = json.getString("access_token");
                    openid = json.getString("openid");
                    refreshToken = json.getString("refresh_token");
                    expireDate = json.getString("expires_in");
                    NetWorkUtils.weiboDoPost("https://api.weixin.qq.com/sns/userinfo?", new String[]{"access_token", "openid"}, new Object[]{access_token, openid},
                            onPostListener, TPYE_USERINFO);
                    break;
                case TPYE_USERINFO:
                    JSONObject object = JSONObject.parseObject(result);
                    nickName = object.getString("nickname");
                    String headimgurl = object.getString("headimgurl");
                    SP.putStringSP(context, "head_url", headimgurl);
                    // Registers with the server using the openid from the token step, the source
                    // code "02", the nickname, the device ID and the avatar URL.
                    NetWorkUtils.getResultDoPost(WXEntryActivity.this, "ThirdPartRegister", MyConst.argNameThirdLogin,
                            new Object[]{openid, "02", nickName, deviceID, headimgurl},
                            onPostListener, TPYE_LOGIN);
                    break;
                case TPYE_LOGIN:
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    String token = jsonObject.getString("Token");
                    String userID = jsonObject.getString("UserID");
                    String updateInfo = jsonObject.getString("UpdateServiceinfo");
                    // Login data is stored only when the server returns a UserID; on an empty one
                    // nothing is saved and no toast appears, but push setup below still runs.
                    if (!TextUtils.isEmpty(userID)) {
                        SP.putStringSP(getApplicationContext(), "userID", userID);
                        SP.putStringSP(getApplicationContext(), "token", token);
                        SP.putStringSP(context, "thirdpartID", openid);
                        SP.putStringSP(context, "nickName", nickName);
                        SP.putStringSP(context, "sourceID", "02");
                        SP.putStringSP(context, "weixin_access_token", access_token);
                        SP.putStringSP(context, "weixin_refreshToken", refreshToken);
                        SP.putStringSP(context, "weixin_expireDate", expireDate);
                        // An UpdateServiceinfo of "1" sets the global saveInfo flag; other values
                        // leave it as it was.
                        if ("1".equals(updateInfo)) {
                            MyConst.saveInfo = true;
                        }
                        // Sent without a listener, so its result is not acted on here.
                        NetWorkUtils.getDoPost("SetAuthorize", MyConst.argSetAuthorize,
                                new Object[]{userID, openid, "02", access_token, refreshToken, expireDate, token});
                        CommonUtil.showToast("您已登录成功", Toast.LENGTH_SHORT);
                        sendUpdateUIReceiver();
                    }
                    PushUtils.initPush(getApplicationContext());
                    break;
                case SET_FORWARD_HISTORY:
                    //set forward history
                    getLeftDrawTimes();
                    break;
            }
        }

        @Override
        public void onFailure(String result, int requestTpye) {
            // Failures only reach the base handler; the login chain stops at the failing step.
            super.onFailure(result, requestTpye);
        }
    };

    /**
     * 发送广播
     */
    private void sendUpdateUIReceiver() {
        // Broadcasts action.updateUI so screens already open can refresh after login.
        Intent intent = new Intent();
        intent.setAction("action.updateUI");
        sendBroadcast(intent);
    }

}
