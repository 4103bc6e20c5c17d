/*
 * Builds request URLs and starts background network tasks for the app's server calls. request and
 * requestWithToken both append device query parameters through getLastUrl, wrap the URL, optional
 * header and body in a NetWorkTask, and hand it to TaskExecutor; the token variant builds its
 * header from UserSession. requestUserInfo ties these together: without a stored token it logs in,
 * saves the returned token and calls itself again, then stores name, id and expiry from the
 * user-info reply. UserSession is the shared state read and written across all these calls.
 */
package com.mivivel.voice.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

import c.d.a.a.o;
import common.platform.core.api.ApiConfig;
import common.platform.core.base.SimpleCallback;
import common.platform.core.data.user.UserSession;
import common.platform.core.res.DensityUtils;
import common.platform.core.task.TaskExecutor;
import common.platform.core.util.DeviceInfo;
import common.platform.core.util.TimeUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.common.task.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求调用类
 */
public class NetWork
{
    /**
     * Every endpoint constant below is this base plus a path, concatenated when the class is
     * initialized.
     */
    public static final String HTTP_HEADER = ApiConfig.BASE_URL;

    //登录
    public static final String USER_LOGIN = HTTP_HEADER + "/User/login";

    //用户信息
    public static final String USER_INFO = HTTP_HEADER + "/User/info";

    //检测版本更新
    public static final String CHECK_UPDATE = HTTP_HEADER + "/config/update";

    //配置接口
    public static final String CONFIG_INFO = HTTP_HEADER + "/config/ConfigInfo";

    //充值项
    public static final String RECHARGE_INFO = HTTP_HEADER + "/user/RechargeItem";

    //统一下单
    public static final String PAYMENT_INFO = HTTP_HEADER + "/user/UnifiedOrder";

    //推广行为
    public static final String PACKAGE_APPRECIATE = HTTP_HEADER + "/user/behavior";

    //分类
    public static final String CATEGORY = HTTP_HEADER + "/voice/category";

    //语音包
    public static final String PACKAGE = HTTP_HEADER + "/voice/package";

    //用户声音上传
    public static final String UPLOAD = HTTP_HEADER + "/voice/upload-audio";

    //推广状态
    public static final String PACKAGE_APPRECIATE_STATUS = HTTP_HEADER + "/voice/live";

    //免广告时间
    public static final String AD_FREE = HTTP_HEADER + "/user/AdFreeTime";

    //侵权问题
    public static final String USER_INFRINGE = HTTP_HEADER + "/user/Question";

    /**
     * 获取配置接口
     * @param callback  响应回调
     */
    public static void getConfig(TaskCallback<BaseItem> callback)
    {
        // Needs a stored token. Without one, the callback gets onFailed with message "401" and no
        // request is sent.
        requestWithToken(CONFIG_INFO, null, callback);
    }

    /**
     * 用户登录
     * @param callback      响应回调
     */
    public static void login(TaskCallback<BaseItem> callback)
    {
        // The body is the JSON text {"type":4}. Login goes through request rather than
        // requestWithToken, so no token header is attached.
        JSONObject param = new JSONObject();
        try
        {
            param.put("type", 4);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        String data = param.toString();
        request(USER_LOGIN, data, callback);
    }

    /**
     * 刷新用户信息
     * @param callback      相应回调
     */
    public static void requestUserInfo(@Nullable SimpleCallback callback)
    {
        // Shared by both login paths below. After a successful login it stores accessToken and
        // tokenType, then re-enters requestUserInfo, which now takes the token branch and passes
        // the same caller callback along.
        TaskCallback<BaseItem> loginCallback = new TaskCallback<BaseItem>()
        {
            @Override
            public void onSuccess(BaseItem data)
            {
                // Code -1 is what NetWorkTask builds when a reply cannot be turned into a
                // BaseItem. In that case the handler stops without touching the session.
                if (data.getCode() == -1)
                {
                    ToastUtils.c("网络质量不佳，请稍后重试");
                    return;
                }
                try
                {
                    JSONObject dataObj = new JSONObject(data.getData());
                    String accessToken = dataObj.getString("accessToken");
                    UserSession.setAccessToken(accessToken);
                    String tokenType = dataObj.getString("tokenType");
                    UserSession.setTokenType(tokenType);

                    NetWork.requestUserInfo(callback);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            // Login failures are dropped, so the caller's callback is not invoked on this path.
            @Override
            public void onFailed(Exception e)
            {

            }
        };

        JSONObject param = new JSONObject();
        try
        {
            param.put("type", 4);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        String data = param.toString();
        String tokenType = UserSession.getTokenType();
        String token = UserSession.getAccessToken();

        // An empty token type or an empty token counts as logged out. Calling length() on both
        // values requires UserSession to return non-null strings.
        if (tokenType.length() <= 0 || token.length() <= 0)
            // 没有 token 时先登录
            login(loginCallback);
        else
        {
            TaskCallback<BaseItem> taskCallback = new TaskCallback<BaseItem>()
            {
                @Override
                public void onSuccess(BaseItem data)
                {
                    // Code 0 means success: name, id and etm (stored as the expire time) are read
                    // from the data JSON. If any key is missing, getString or getLong throws a
                    // JSONException and callback.onDone is skipped.
                    if (data.getCode() == 0)
                    {
                        try
                        {
                            JSONObject dataObj = new JSONObject(data.getData());
                            String userName = dataObj.getString("name");
                            UserSession.setName(userName);
                            String userId = dataObj.getString("id");
                            UserSession.setId(userId);
                            long expireTime = dataObj.getLong("etm");
                            UserSession.setExpireTime(expireTime);

                            if (callback != null)
                                callback.onDone();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (data.getCode() == 1)
                    {
                        // Code 1 triggers a fresh login, which stores a new token and then calls
                        // requestUserInfo again. Any code other than 0 or 1 is ignored.
                        ToastUtils.d("用户信息出错");
                        login(loginCallback);
                    }
                }

                @Override
                public void onFailed(Exception e)
                {
                    // A "401" message, which requestWithToken produces itself when no token is
                    // stored, clears the session. All other failures are ignored.
                    if (String.valueOf(401).equals(e.getMessage()))
                        UserSession.clear(null);
                }
            };
            requestWithToken(USER_INFO, data, taskCallback);
        }
    }

    /**
     * 普通的不需要token的请求
     * @param url           请求路径
     * @param data          请求的数据
     * @param taskCallback  响应回调
     */
    public static void request(String url, @Nullable String data, TaskCallback taskCallback)
    {
        // Device parameters are appended before the task is built, so every request carries them;
        // a null body becomes an empty string.
        url = getLastUrl(url);
        NetWorkTask task = new NetWorkTask(url, null, data == null ? "" : data);
        task.setCallback(taskCallback);
        TaskExecutor.getInstance().execute(task);
    }

    public static void requestWithToken(String url, @Nullable String data, TaskCallback taskCallback)
    {
        String tokenType = UserSession.getTokenType();
        String token = UserSession.getAccessToken();
        // If either part is empty, no task is created, and the callback fails synchronously on the
        // caller's thread with message "401".
        if (tokenType.length() <= 0 || token.length() <= 0)
        {
            taskCallback.onFailed(new Exception(String.valueOf(401)));
            return;
        }

        // The header value is the type and the token joined by one space. For example, tokenType
        // "Bearer" and token "abc" give "Bearer abc".
        String header = tokenType + " " + token;

        url = getLastUrl(url);
        NetWorkTask task = new NetWorkTask(url, header, data == null ? "" : data);
        task.setCallback(taskCallback);
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * 拼装 url 后缀：参数
     * @param url   请求路径
     * @return      处理过的请求路径
     */
    public static String getLastUrl(String url)
    {
        return getLastUrl(url, false);
    }

    /**
     * 拼装 url 后缀：参数
     * @param url   请求路径
     * @return      处理过的请求路径
     */
    public static String getLastUrl(String url, boolean hasToken)
    {
        StringBuilder builder = new StringBuilder(url);
        // The first parameter starts with ? or & depending on whether the URL already has a query.
        // For example, ".../User/info" becomes ".../User/info?av=...", while a URL already
        // containing "?x=1" gets "&av=...". All later parameters always start with &.
        if (url.contains("?"))
            builder.append("&av=").append(DeviceInfo.getAppVersion());
        else
            builder.append("?av=").append(DeviceInfo.getAppVersion());

        builder.append("&bundleid=").append(DeviceInfo.getBundleId());
        builder.append("&imei=").append(DeviceInfo.getImei());
        builder.append("&oaid=").append(DeviceInfo.getOaid());
        builder.append("&mac=").append(DeviceInfo.getMac());
        builder.append("&ai=").append(DeviceInfo.getAndroidId());
        builder.append("&sv=").append(DeviceInfo.getSystemVersion());
        builder.append("&mt=").append(DeviceInfo.getModel());
        builder.append("&pid=").append(DeviceInfo.getPid());
        builder.append("&ns=").append(getAPNType());
        builder.append("&c=").append(DeviceInfo.getChannel());
        builder.append("&ts=").append(TimeUtils.getTimestamp()); // 时间戳
        builder.append("&n=").append(DensityUtils.getString(R.string.app_name));
        builder.append("&sng=").append(DeviceInfo.getSign());
        builder.append("&ln=").append(o.b());
        return builder.toString();
    }

    /**
     * 获取网络类型
     * 0：无网络  1：wifi  2/3/4：移动网络
     * @return  结果
     */
    public static int getAPNType()
    {
        // Stays 0 when there is no active network, or when the active type is neither Wi-Fi nor
        // mobile.
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager)
                BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null)
            return netType;
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI)
            netType = 1;
        else if (nType == ConnectivityManager.TYPE_MOBILE)
        {
            int nSubType = networkInfo.getSubtype();
            TelephonyManager mTelephony = (TelephonyManager)
                    BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // Because && binds tighter than ||, the roaming check applies only to LTE, EVDO_0 and
            // CDMA. UMTS and HSDPA give 3 even while roaming, roaming LTE falls through to 2, and
            // every unmatched subtype also gives 2.
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE && !mTelephony.isNetworkRoaming())
                netType = 4;
            else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA ||
                    nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !mTelephony.isNetworkRoaming())
                netType = 3;
            else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS || nSubType == TelephonyManager.NETWORK_TYPE_EDGE ||
                    nSubType == TelephonyManager.NETWORK_TYPE_CDMA && !mTelephony.isNetworkRoaming())
                netType = 2;
            else
                netType = 2;
        }
        return netType;
    }
}
