/*
 * Wraps xUtils HTTP calls behind a connectivity check and, for calls to the lottery service,
 * unwraps a JSON envelope of status, message and data. getResultDoPost posts a named method with
 * parallel name/value arrays and hands data to an OnPostListener; on a negative status it calls
 * changeToken. For status -3 it stashes the failed call in static fields and logs in again through
 * refreshListener, which saves the new token, patches any Token argument and replays the stashed
 * call. Those static fields are shared by all requests, so only the most recent -3 failure can be
 * replayed, while status -2 clears stored preferences and opens the login screen.
 */
package com.solretec.luckdraw.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.AccessTokenKeeper;
import com.solretec.luckdraw.LuckDrawApplication;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.activity.LoginActivity;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.LogUtil;
import com.solretec.luckdraw.utils.SP;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 网络工具类
 *
 */
public class NetWorkUtils {

    /**
     * Return codes of getNetworkState; NONE is also returned when the device has no connectivity
     * service.
     */
    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;
    public static final int CONN_TIMEOUT = 20000;
    public static final int READ_TIMEOUT = 20000;
    /**
     * Set only when a response reports a negative status; changeToken and refreshListener read
     * preferences and send intents through it, so it stays null until such a response arrives.
     */
    private static Context context;
    /**
     * Copies of the call that last failed with status -3 while a token was stored, replayed by
     * refreshListener after a new login.
     */
    private static String methodName;
    private static String[] argNames;
    private static Object[] paramsValues;
    private static OnPostListener onPostListener;
    private static int requestTpye;

    /**
     * 判断当前网络状态
     */
    public static int getNetworkState(Context context) {
        int netType = NetWorkUtils.NONE;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the device is treated as offline.
        if (connManager == null) {
            return netType;
        }

        NetworkInfo mobileInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Mobile is checked first and returns at once, so a device with both networks up reports
        // MOBILE; CONNECTING counts the same as CONNECTED.
        if (mobileInfo != null) {
            NetworkInfo.State state = mobileInfo.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    netType = NetWorkUtils.MOBILE;
                    return netType;
                }
            }
        }

        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    netType = NetWorkUtils.WIFI;
                }
            }
        }
        return netType;
    }

    /**
     * 判断是否有网络连接
     *
     * @return true：已联网，false:未联网
     */
    public static boolean isNetConnected(Context context) {
        return (getNetworkState(context) != NetWorkUtils.NONE);
    }

    /**
     * Fires a POST to the service and only logs the outcome, so no caller ever sees the response;
     * argNames and paramsValues are parallel arrays, each value sent through toString().
     */
    public static void getDoPost(String methodName,String[] argNames,Object[] paramsValues){
        // When offline, a toast is shown and nothing is sent, with no callback of any kind.
        if (!isNetConnected(LuckDrawApplication.getInstance())) {
            CommonUtil.showToast(R.string.net_error, Toast.LENGTH_SHORT);
            return;
        }
        LogUtil.info(NetWorkUtils.class, "HTTP POST请求，方法名称：" + methodName);
        String httpUrl= "https://www.luckdraw-service.example/api/LotteryService/" + methodName;
        HttpUtils httpUtils = new HttpUtils();
        // 设置请求参数，请求方式，请求地址，回调
        RequestParams httpParams = new RequestParams();
        // Each name is paired with the value at the same index, so paramsValues must be at least
        // as long as argNames; only names are logged, never values.
        for (int i = 0; i < argNames.length; i++) {
            httpParams.addBodyParameter(argNames[i], paramsValues[i].toString());
            LogUtil.info(NetWorkUtils.class, "参数名称：" + argNames[i]);
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, httpUrl, httpParams,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                LogUtil.info(NetWorkUtils.class, "请求失败：" + message);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.info(NetWorkUtils.class, "请求成功,返回值：" + responseInfo.result);
            }
        });
    }

    /**
     * 微博Post请求
     */
    public static void weiboDoPost(String httpUrl, String[] argNames, Object[] paramsValues,
                                   final OnPostListener onPostListener, final int requestTpye) {
        // Posts to a caller-supplied full URL and passes the raw response body, not an unwrapped
        // data field, to onPostListener with requestTpye echoed back; when offline it returns
        // without any callback.
        if (!isNetConnected(LuckDrawApplication.getInstance())) {
            CommonUtil.showToast(R.string.net_error, Toast.LENGTH_SHORT);
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        // 设置请求参数，请求方式，请求地址，回调
        RequestParams httpParams = new RequestParams();
        for (int i = 0; i < argNames.length; i++) {
            httpParams.addBodyParameter(argNames[i], paramsValues[i].toString());
            LogUtil.info(NetWorkUtils.class, "参数名称" + argNames[i]);
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, httpUrl, httpParams,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                onPostListener.onFailure(message,requestTpye);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                onPostListener.onSuccess(responseInfo.result, requestTpye);
                LogUtil.info(NetWorkUtils.class, "请求成功,返回值：" + responseInfo.result);
            }
        });
    }

    /**
     * 微博Get请求，把参数拼接到URL上
     */
    public static void weiboDoGet(String httpUrl, String[] argNames, Object[] paramsValues,
                                  final OnPostListener onPostListener, final int requestTpye) {
        if (!isNetConnected(LuckDrawApplication.getInstance())) {
            CommonUtil.showToast(R.string.net_error, Toast.LENGTH_SHORT);
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        // Values are appended as plain toString() text joined by '&'; for example names {a, b} and
        // values {1, x} give httpUrl?a=1&b=x, and an empty argNames leaves a trailing '?'.
        String url = httpUrl + "?";

        for (int i = 0; i < argNames.length; i++) {
            if (i == 0) {
                url = url + argNames[i] + "=" + paramsValues[i].toString();
            } else {
                url = url + "&" + argNames[i] + "=" + paramsValues[i].toString();
            }
        }
        // 设置请求方式，请求地址，回调
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                onPostListener.onFailure(message,requestTpye);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                onPostListener.onSuccess(responseInfo.result, requestTpye);
            }
        });
    }

    /**
     * 后台Post请求，方法名拼接到服务地址上
     */
    public static void getResultDoPost(final Context context, String methodName, String[] argNames,
                                       Object paramsValues[], final OnPostListener onPostListener, final int requestTpye) {
        // When offline, onPostListener is never called, so callers must not wait for a callback in
        // that case.
        if (!isNetConnected(LuckDrawApplication.getInstance())) {
            CommonUtil.showToast(R.string.net_error, Toast.LENGTH_SHORT);
        } else {
            LogUtil.info(NetWorkUtils.class, "HTTP POST请求，方法名称：" + methodName);
            String httpUrl = "https://www.luckdraw-service.example/api/LotteryService/" + methodName;

            HttpUtils httpUtils = new HttpUtils();
            // 设置请求参数，请求方式，请求地址，回调
            RequestParams httpParams = new RequestParams();
            // A null argNames sends the POST with no body parameters.
            if (argNames != null) {
                for (int i = 0; i < argNames.length; i++) {
                    httpParams.addBodyParameter(argNames[i], paramsValues[i].toString());
                    LogUtil.info(NetWorkUtils.class, "参数名称：" + argNames[i]);
                }
            }

            httpUtils.send(HttpRequest.HttpMethod.POST, httpUrl, httpParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String message) {
                    LogUtil.info(NetWorkUtils.class, "请求失败：" + message);
                    onPostListener.onFailure(message, requestTpye);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtil.info(NetWorkUtils.class, "请求成功,返回值：" + methodName + " : " + responseInfo.result);
                    // A body that parses to null produces no callback at all; otherwise status
                    // decides between the error path and onSuccess.
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    if (jsonObject != null) {
                        int code = jsonObject.getIntValue("status");
                        if (code < 0) {
                            // On errors the listener first gets onExceptionState with the message,
                            // then onFailure with the data field, before any token handling
                            // starts.
                            onPostListener.onExceptionState(code, jsonObject.getString("message"), requestTpye);
                            onPostListener.onFailure(jsonObject.getString("data"), requestTpye);
                            // Stored for changeToken and refreshListener, which run later without
                            // a context argument.
                            NetWorkUtils.context = context;
                            if (code == -3) {
                                String token = SP.getStringSP(context, "token", "");
                                // With no stored token the method returns before changeToken, so
                                // no re-login is tried; since the token is cleared just below, a
                                // second -3, for example from the login call itself, ends here
                                // instead of logging in again.
                                if (TextUtils.isEmpty(token)) {
                                    return;
                                }
                                SP.putStringSP(context, "token", "");
                                // The failed call is saved so refreshListener can replay it; any
                                // later -3 overwrites these fields.
                                NetWorkUtils.methodName = methodName;
                                NetWorkUtils.argNames = argNames;
                                NetWorkUtils.paramsValues = paramsValues;
                                NetWorkUtils.onPostListener = onPostListener;
                                NetWorkUtils.requestTpye = requestTpye;
                            }
                            // Runs for every negative status; codes other than -3 and -2 do
                            // nothing there.
                            changeToken(code, methodName);
                        } else {
                            onPostListener.onSuccess(jsonObject.getString("data"), requestTpye);
                        }
                    }
                }
            });
        }
    }


    /**
     * Token失效时重新登录；账号在其他终端登录时退回登录页
     */
    private static void changeToken(int code, String methodName) {
        // Re-login uses stored credentials: sourceID "0", also the default when missing, means
        // password login with request type 500; any other value means third-party registration
        // with type 600, sent only if a thirdpartID is stored. Both report to refreshListener.
        String deviceID = LuckDrawApplication.getInstance().getDeviceId_2();
        if (-3 == code) {
            String sourceId = SP.getStringSP(context, "sourceID", "0");
            if ("0".equals(sourceId)) {
                String userName = SP.getStringSP(context, "userName", "");
                String passWord = SP.getStringSP(context, "passWord", "");
                NetWorkUtils.getResultDoPost(context, "DoLogin", MyConst.argNameLogin,
                        new Object[]{userName, passWord, deviceID},
                        refreshListener, 500);
            } else {
                String openid = SP.getStringSP(context, "thirdpartID", "");
                String nickName = SP.getStringSP(context, "nickName", "");
                String sourceID = SP.getStringSP(context, "sourceID", "");
                String headURl = SP.getStringSP(context, "head_url", "");
                if (!TextUtils.isEmpty(openid)) {
                    NetWorkUtils.getResultDoPost(context, "ThirdPartRegister", MyConst.argNameThirdLogin,
                            new Object[]{openid, sourceID, nickName, deviceID, headURl},
                            refreshListener, 600);
                }
            }
        } else if (-2 == code) {
            // Ignored unless a context was captured and a userID is stored, so a second -2 after
            // preferences are cleared does nothing.
            if (context != null) {
                String userId = SP.getStringSP(context, "userID", "");
                if (TextUtils.isEmpty(userId)) {
                    return;
                }

                // A failed GetPrize call also broadcasts the btn.Enable action before the logout.
                if ("GetPrize".equals(methodName)) {//抽奖
                    Intent intent = new Intent();
                    intent.setAction("btn.Enable");
                    context.sendBroadcast(intent);
                }
                // Clears every stored preference, token and credentials included, so a later -3
                // finds no token and cannot start a re-login.
                SP.clearSP(context);
                CommonUtil.showToast("您的账号在其他终端登录", Toast.LENGTH_SHORT);
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                // Needed because context may not be an activity; starting an activity from a
                // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Receives the data of a re-login (type 500 or 600), stores its Token and replays the saved
     * call, relying on the static fields filled by getResultDoPost before changeToken ran.
     */
    static OnPostListener refreshListener = new OnPostListener() {
        @Override
        public void onSuccess(String result, int requestTpye) {
            super.onSuccess(result, requestTpye);
            JSONObject jsonUpdateToken = JSONObject.parseObject(result);
            String token = jsonUpdateToken.getString("Token");
            SP.putStringSP(context, "token", token);
            if (argNames != null) {
                for (int i = 0; i < argNames.length; i++) {
                    // Any argument named Token in the saved call gets the new value; for example
                    // argNames {UserID, Token} updates paramsValues[1] before the replay.
                    if ("Token".equals(argNames[i].toString())) {//修改 Token
                        paramsValues[i] = token;
                    }
                }
            }
            // requestTpye here is the re-login type, 500 or 600; the saved call's own type is read
            // from the static field when replaying.
            switch (requestTpye) {
                case 600://第三方登录
                    String sourceID = SP.getStringSP(context, "sourceID", "");
                    String access_token = "";
                    String refreshToken = "";
                    String expireDate = "";
                    // The stored third-party authorization is chosen by sourceID: "01" reads it
                    // through AccessTokenKeeper with the expiry time divided by 1000, "02" reads
                    // three stored strings, and any other source sends empty values.
                    if ("01".equals(sourceID)) {
                        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
                        access_token = accessToken.getToken();
                        refreshToken = accessToken.getRefreshToken();
                        expireDate = accessToken.getExpiresTime() / 1000 + "";
                    } else if ("02".equals(sourceID)) {
                        access_token = SP.getStringSP(context, "weixin_access_token", "");
                        refreshToken = SP.getStringSP(context, "weixin_refreshToken", "");
                        expireDate = SP.getStringSP(context, "weixin_expireDate", "");
                    }
                    String userID = SP.getStringSP(context, "userID", "");
                    String openid = SP.getStringSP(context, "thirdpartID", "");
                    // Sent with getDoPost, whose result is only logged, so the replay below does
                    // not wait for it.
                    NetWorkUtils.getDoPost("SetAuthorize",MyConst.argSetAuthorize,new Object[]{userID,
                                    openid, sourceID,access_token, refreshToken, expireDate,token});
                    break;
            }
            // Replays the saved call with its original listener and request type.
            getResultDoPost(context, methodName, argNames, paramsValues, onPostListener, NetWorkUtils.requestTpye);
        }

        @Override
        public void onFailure(String result, int requestTpye) {
            // A failed re-login reaches only the no-op base method: the saved call is not
            // replayed, and its listener has already had onFailure.
            super.onFailure(result, requestTpye);
        }
    };
}
