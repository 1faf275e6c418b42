/*
 * Collects device and app details once at construction and reports them, plus cached usage
 * records, to a tracking server whose base address is read from shared preferences under
 * "TrackingServer". saveDeviceRunInfo and saveDeviceExitInfo send the fields as form parameters
 * through getResultDoPost. SaveFunctionInfo, saveAdImpression and saveAdClick read cached
 * "ID_time" entries from AppCache, join them into one {"data":[...]} body and send it through
 * getResultDoPostJsonArray. exitTrackingSubmit starts the exit report and all three cached
 * uploads; each request is asynchronous, so it returns before any reply. A cached list is cleared
 * only after its own request gets a reply with a status of zero or more.
 */
package com.solretec.luckdraw.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.LuckDrawApplication;
import com.solretec.luckdraw.Tracking;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.StringEntity;

/**
 * Every report reads the same instance fields, set by initData in the constructor; without network
 * they keep their starting values, so reports then carry empty strings and the token
 * "androiddefault".
 */
public class NetTracking {
    private Context context;
    private String ip = "";
    /**
     * appID and productOSType are not changed by initData, so every report carries these
     * constants.
     */
    private String appID = "05";
    private String productOSType = "01";
    private String channelID = "";
    private String deviceID = "";
    private String deviceMac = "";
    private String deviceExitTime = "";
    private String deviceType = "";
    private String productOSVersion = "";
    private String productVersion = "";
    private String productResolution = "";
    private String callTime = "";
    private String token = "androiddefault";

    public NetTracking(Context context) {
        this.context = context;
        // Collection happens only here, so a new instance is needed to pick up a changed network,
        // IP or token.
        initData();
    }

    @SuppressLint("SimpleDateFormat")
    private void initData() {
        // No network skips all collection. Wi-Fi takes the Wi-Fi address, and any other
        // connection takes the mobile-data address.
        int state = NetCheckUtil.getNetType(context);
        if (NetCheckUtil.NETWORK_TYPE_MOBILE_NONE != state) {
            if (NetCheckUtil.NETWORK_TYPE_WIFI == state) {
                ip = DeviceInfoUtils.IPAddressWIFI(context);
            } else {
                ip = DeviceInfoUtils.IPAddressGPRS();
            }
            deviceID = LuckDrawApplication.getInstance().getDeviceId_2();
            deviceMac = DeviceInfoUtils.getMacAddress(context);
            Date currentTime = new Date();//得到当前系统时间
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //将日期时分秒转化成为字符串
            // Both times take the moment of construction, so saveDeviceExitInfo reports when this
            // object was built rather than when it is called, and every run report from this
            // instance carries the same callTime.
            deviceExitTime = callTime = formatter.format(currentTime);
            deviceType = DeviceInfoUtils.manufacturers_Model();
            productOSVersion = DeviceInfoUtils.getOpsVersion();
            productVersion = LuckDrawApplication.getInstance().getVersion(context);
            // Width and height are joined by "*", e.g. 1080 and 1920 give "1080*1920".
            productResolution = ("" + LuckDrawApplication.getInstance().getScreenWidth(context)) + "*" + LuckDrawApplication.getInstance().getScreenHeight(context);
            // When no token is stored, this falls back to "androiddefault", the same value the
            // field starts with.
            token = SP.getStringSP(context, "token", "androiddefault");
            channelID = CommonUtil.getMetaValue(context, "UMENG_CHANNEL");
            // An empty channel meta-data value is replaced with the fixed fallback "y1111".
            if (TextUtils.isEmpty(channelID)) {
                channelID = "y1111";
            }
        }
    }

    //运行信息上报
    public void saveDeviceRunInfo() {
        // Values are matched to the names in Tracking.argSaveDeviceRunInfo by position, so their
        // order here must follow that array.
        getResultDoPost(context, "SaveDeviceRunInfo", Tracking.argSaveDeviceRunInfo, new Object[]{ip, appID, productOSType, channelID, deviceID,
                deviceMac, deviceType, productOSVersion, productResolution, productVersion, callTime, token});
    }

    //退出上报请求
    public void saveDeviceExitInfo() {
        getResultDoPost(context, "SaveDeviceExitInfo", Tracking.argSaveDeviceExitInfo, new Object[]{ip, appID, productOSType, channelID, deviceID,
                deviceExitTime, token});
    }

    //退出上报
    public void exitTrackingSubmit() {
        // The four requests run independently and asynchronously; none waits for another to
        // finish.
        saveDeviceExitInfo();
        SaveFunctionInfo();
        saveAdImpression();
        saveAdClick();
    }

    //点击记录请求
    public void SaveFunctionInfo() {
        String[] cacheInfos = AppCache.getSaveFunctionInfoCache(context);
        // A null cache sends nothing, while an array holding only empty strings still posts
        // {"data":[]}.
        if (null != cacheInfos) {
            String postStr = "";
            for (String cacheInfo : cacheInfos) {
                if (TextUtils.isEmpty(cacheInfo)) {
                    continue;
                }
                // Each entry must hold at least one "_": the part before it is the function ID,
                // the part after it is the time, and anything after a second "_" is dropped. For
                // example, "7_t" gives ID "7" and time "t".
                String[] caches = cacheInfo.split("_");
                if (TextUtils.isEmpty(postStr)) {
                    // The first record is added without a comma, so commas appear only between
                    // records.
                    postStr = getSaveFunctionInfoStr(caches[0], caches[1]);
                } else {
                    postStr += "," + getSaveFunctionInfoStr(caches[0], caches[1]);
                }
            }
            postStr = "{\"data\":[" + postStr + "]}";
            // Type 3 makes the callback clear the function-info cache on success.
            getResultDoPostJsonArray(context, "SaveFunctionInfo", postStr, 3);
        }
    }

    //广告浏览记录请求
    public void saveAdImpression() {
        String[] cacheInfos = AppCache.getSaveAdImpressionInfoCache(context);
        if (null != cacheInfos) {
            String postStr = "";
            for (String cacheInfo : cacheInfos) {
                if (TextUtils.isEmpty(cacheInfo)) {
                    continue;
                }
                // Uses the same "ID_time" split as SaveFunctionInfo: ADID before the first "_",
                // impression time after it.
                String[] caches = cacheInfo.split("_");
                if (TextUtils.isEmpty(postStr)) {
                    postStr = getsaveAdImpressionStr(caches[0], caches[1]);
                } else {
                    postStr += "," + getsaveAdImpressionStr(caches[0], caches[1]);
                }
            }
            postStr = "{\"data\":[" + postStr + "]}";
            // Type 1 selects the impression cache for clearing on success.
            getResultDoPostJsonArray(context, "SaveAdImpression", postStr, 1);
        }
    }

    //广告点击记录请求
    public void saveAdClick() {
        String[] cacheInfos = AppCache.getSaveAdClickInfoCache(context);
        if (null != cacheInfos) {
            String postStr = "";
            for (String cacheInfo : cacheInfos) {
                if (TextUtils.isEmpty(cacheInfo)) {
                    continue;
                }
                String[] caches = cacheInfo.split("_");
                if (TextUtils.isEmpty(postStr)) {
                    postStr = getSaveAdClickStr(caches[0], caches[1]);
                } else {
                    postStr += "," + getSaveAdClickStr(caches[0], caches[1]);
                }
            }
            postStr = "{\"data\":[" + postStr + "]}";
            // Type 2 selects the ad-click cache for clearing on success.
            getResultDoPostJsonArray(context, "SaveAdClick", postStr, 2);
        }
    }

    //拼接点击记录请求
    private String getSaveFunctionInfoStr(String functionID, String callTime) {
        // The callTime parameter shadows the field, so each record carries its cached time rather
        // than the construction time; every other value comes from the shared fields.
        return "{" + "IP:" + "\"" + ip + "\"," + "AppID:" + "\"" + appID + "\"," + "ProductOSType:"
                + "\"" + productOSType + "\"," + "ChannelID:" + "\"" + channelID + "\","
                + "DeviceID:" + "\"" + deviceID + "\"," + "DeviceMac:" + "\""
                + deviceMac + "\"," + "CallTime:" + "\"" + callTime + "\"," + "FunctionID:" + "\"" + functionID + "\","
                + "ProductVersion:" + "\"" + productVersion + "\"," + "Token:" + "\"" + token + "\"" + "}";
    }

    //拼接广告浏览记录
    private String getsaveAdImpressionStr(String ADID, String impressionTime) {
        // Unlike the function record, both ad records also carry ProductOSVersion.
        return "{" + "IP:" + "\"" + ip + "\"," + "AppID:" + "\"" + appID + "\"," + "ProductOSType:"
                + "\"" + productOSType + "\"," + "ChannelID:" + "\"" + channelID + "\","
                + "DeviceID:" + "\"" + deviceID + "\"," + "DeviceMac:" + "\""
                + deviceMac + "\"," + "ImpressionTime:" + "\"" + impressionTime + "\"," + "ADID:" + "\"" + ADID + "\"," + "ProductVersion:" + "\"" + productVersion + "\","
                + "ProductOSVersion:" + "\"" + productOSVersion + "\"," + "Token:" + "\"" + token + "\"" + "}";
    }

    //拼接广告点击记录
    private String getSaveAdClickStr(String ADID, String clickTime) {
        return "{" + "IP:" + "\"" + ip + "\"," + "AppID:" + "\"" + appID + "\"," + "ProductOSType:"
                + "\"" + productOSType + "\"," + "ChannelID:" + "\"" + channelID + "\","
                + "DeviceID:" + "\"" + deviceID + "\"," + "DeviceMac:" + "\""
                + deviceMac + "\"," + "ClickTime:" + "\"" + clickTime + "\"," + "ADID:" + "\"" + ADID + "\","
                + "ProductVersion:" + "\"" + productVersion + "\"," + "ProductOSVersion:" + "\"" + productOSVersion + "\","
                + "Token:" + "\"" + token + "\"" + "}";
    }

    //post请求
    public void getResultDoPost(final Context context, final String methodName, String argNames[], Object[] paramsValues) {
        //先判断网络
        int state = NetCheckUtil.getNetType(context);
        // The network is checked again at send time because it may have changed since
        // construction. With no network or no stored server, the call does nothing and reports no
        // error.
        if (NetCheckUtil.NETWORK_TYPE_MOBILE_NONE != state) {
            String server = SP.getStringSP(context, "TrackingServer", "");
            if (!TextUtils.isEmpty(server)) {
                // The method name is appended straight to the stored server string, so that string
                // must already end with whatever path separator the endpoint needs.
                LogUtil.info(NetWorkUtils.class, "HTTP POST请求，方法名称：" + methodName);
                // 方法路径
                String httpUrl = server + methodName;
                // 创建HttpUtils对象(xUtils中的网络框架，用于参数的传递)
                HttpUtils httpUtils = new HttpUtils();
                RequestParams httpParams = new RequestParams();
                for (int i = 0; i < argNames.length; i++) {
                    // paramsValues must be at least as long as argNames, with no null entries,
                    // because each value is turned into text with toString().
                    httpParams.addBodyParameter(argNames[i], paramsValues[i].toString());
                    LogUtil.info(NetWorkUtils.class, "参数名称：" + argNames[i] + "：" + paramsValues[i].toString());
                }
                httpUtils.send(HttpRequest.HttpMethod.POST, httpUrl, httpParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // 传输失败
                        LogUtil.info(NetWorkUtils.class, "请求失败：" + methodName + " : " + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 传输成功， 返回值 ：responseInfo.result
                        LogUtil.info(NetWorkUtils.class, "请求成功,返回值：" + methodName + " : " + responseInfo.result);
                        JSON.parseObject(responseInfo.result);
                    }
                });
            }
        }
    }

    //JSONArray上报
    public void getResultDoPostJsonArray(final Context context, final String methodName, String postStr, final int type) {
        //先判断网络
        int state = NetCheckUtil.getNetType(context);
        if (NetCheckUtil.NETWORK_TYPE_MOBILE_NONE != state) {
            String server = SP.getStringSP(context, "TrackingServer", "");
            if (!TextUtils.isEmpty(server)) {
                LogUtil.info(NetWorkUtils.class, "HTTP POST请求，方法名称：" + methodName);
                // 方法路径
                String httpUrl = server + methodName;
                // 创建HttpUtils对象(xUtils中的网络框架，用于参数的传递)
                HttpUtils httpUtils = new HttpUtils();
                RequestParams httpParams = new RequestParams();
                // The body is the raw JSON string rather than form fields, so the header declares
                // JSON.
                httpParams.addHeader("Content-Type", "application/json");
                try {
                    // If the entity cannot be built, the exception is only printed and the request
                    // is still sent without this body.
                    httpParams.setBodyEntity(new StringEntity(postStr));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                LogUtil.info(NetWorkUtils.class, methodName + "参数名称：" + postStr);
                httpUtils.send(HttpRequest.HttpMethod.POST, httpUrl, httpParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // 传输失败
                        LogUtil.info(NetWorkUtils.class, "请求失败：" + methodName + " : " + msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 传输成功， 返回值 ：responseInfo.result，解析后可获取所需要的数据
                        LogUtil.info(NetWorkUtils.class, "请求成功,返回值：" + methodName + " : " + responseInfo.result);
                        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                        if (jsonObject != null) {
                            // fastjson's getIntValue yields 0 when "status" is absent, so a reply
                            // without it also counts as success.
                            int status = jsonObject.getIntValue("status");
                            // Only the cache matching type is cleared; a negative status, a
                            // failure or a null parse result keeps it for the next upload.
                            if (0 <= status) {
                                if (1 == type) {//广告浏览
                                    AppCache.clearSaveAdImpressionInfoCache(context);
                                } else if (2 == type) {//广告点击
                                    AppCache.clearSaveAdClickInfoCache(context);
                                } else if (3 == type) {//点击记录
                                    AppCache.clearSaveFunctionInfoCache(context);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

}
