/*
 * Builds and sends the app's API calls. Each endpoint constant joins the default host with a path,
 * and the request helpers add a token header when needed and queue a NetWorkTask on the
 * TaskExecutor. JSON bodies go through getLastUrl, which nests the caller's data with the device
 * fields of getCustomerMap, encrypts them with the app key and wraps the base64 text as {"data":
 * ...}. The token helpers read the token type and access token from AccountManager, and fail at
 * once with an Exception whose message is "401" when either is empty. requestUserInfo chains login
 * and the user info call, guided by the static isRefreshToken flag. A system property, applied by
 * toServer and its interceptor, can rewrite request hosts to another origin.
 */
package com.mivivel.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.voice.R;

import com.lzy.okgo.model.HttpParams;
import lib.core.callback.RequestCallback;
import com.mivivel.business.account.AccountManager;
import lib.core.config.store.AppConfig;
import app.common.UiUtils;
import com.mivivel.common.task.TaskExecutor;
import lib.core.util.CryptoUtils;
import com.blankj.utilcode.util.LanguageUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络接口访问
 */
public class NetWork {

    /**
     * The endpoint constants below copy this value once, when the class is initialized, so
     * assigning a new value later changes none of them. Per-request redirection comes from the
     * property and toServer instead.
     */
    public static String HTTP_HEADER = "https://api.service.example";

    /**
     * The one setting that points every host the code names (this API, the event, monitor,
     * rewards and CDN hosts, literal hosts in presenters) at another server: the system property
     * "mivivel.server", for example "http://127.0.0.1:8080", read on each request. Unset, each
     * request goes to the host its code names.
     */
    public static final String SERVER_PROPERTY = "mivivel.server";

    /**
     * Sets or clears a JVM-wide system property, so the choice holds for the whole process. Null
     * removes it, while an empty string is stored but treated by toServer as unset.
     */
    public static void setServer(@Nullable String origin) {
        if (origin == null) {
            System.clearProperty(SERVER_PROPERTY);
        } else {
            System.setProperty(SERVER_PROPERTY, origin);
        }
    }

    /**
     * The url with its scheme and host replaced by the set server's, or unchanged when none is set.
     */
    public static String toServer(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // An empty property counts as unset, and a null url is returned as null.
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        return url.replaceFirst("^https?://[^/?#]+", server);
    }

    /**
     * Sends each request of an OkHttp client (OkGo's included) through toServer.
     */
    public static final Interceptor SERVER_INTERCEPTOR = chain -> {
        Request request = chain.request();
        // Full url strings are compared, so a request already aimed at the set server, or made
        // while none is set, is left as it is.
        String url = toServer(request.url().toString());
        // The original request object is passed on when the url did not change. Otherwise
        // newBuilder copies it with its method, headers and body, and only the url is swapped.
        return chain.proceed(url.equals(request.url().toString()) ? request : request.newBuilder().url(url).build());
    };

    //登录
    public static final String USER_LOGIN = HTTP_HEADER + "/User/login";
    //用户信息
    public static final String USER_INFO = HTTP_HEADER + "/User/info";
    //检查更新
    public static final String CHECK_UPDATE = HTTP_HEADER + "/config/update";
    //配置信息
    public static final String CONFIG_INFO = HTTP_HEADER + "/config/ConfigInfo";
    //充值信息
    public static final String RECHARGE_INFO = HTTP_HEADER + "/user/RechargeItemSubscribeV2";
    //支付信息
    public static final String PAYMENT_INFO = HTTP_HEADER + "/user/UnifiedOrder";
    //用户行为统计
    public static final String PACKAGE_APPRECIATE = HTTP_HEADER + "/user/behavior";
    //语音分类
    public static final String CATEGORY = HTTP_HEADER + "/voice/category";
    //语音包信息
    public static final String PACKAGE = HTTP_HEADER + "/voice/package";
    //上传音频
    public static final String UPLOAD = HTTP_HEADER + "/voice/upload-audio";
    public static final String PACKAGE_APPRECIATE_STATUS = HTTP_HEADER + "/voice/live";
    //广告免除
    public static final String AD_FREE = HTTP_HEADER + "/user/AdFreeTime";
    //侵权反馈
    public static final String USER_INFRINGE = HTTP_HEADER + "/user/Question";
    //应用黑名单
    public static final String BLACKLIST = HTTP_HEADER + "/config/AppBlackList";
    //注销账号
    public static final String LOGOUT = HTTP_HEADER + "/user/destoryaccount";
    //获取验证码
    public static final String GET_VERIFY_CODE = HTTP_HEADER + "/user/GetSMSCode";
    //登录
    public static final String USER_SMS_LOGIN = HTTP_HEADER + "/user/LoginPhone";
    //搜索语音
    public static final String SEARCH_VOICE = HTTP_HEADER + "/voice/search";
    //上传视频
    public static final String UPLOAD_VIDEO = HTTP_HEADER + "/voice/upload";
    public static final String CREATE_PACKAGE = HTTP_HEADER + "/voice/homemade/create";
    //删除自制语音
    public static final String VOICE_DELETE = HTTP_HEADER + "/voice/homemade/voice/delete";
    /**
     * This and the three constants after it share the /voice/homemade prefix with CREATE_PACKAGE
     * and VOICE_DELETE.
     */
    public static final String ALREADY_UPLOAD = HTTP_HEADER + "/voice/homemade/ixrilio";
    public static final String ALREADY_UPLOAD_VOICE_DETAIL = HTTP_HEADER + "/voice/homemade/voice";
    public static final String WORKS_DETAIL = HTTP_HEADER + "/voice/homemade/ixrilio-view-cost";
    public static final String BENEFIT_RECORD = HTTP_HEADER + "/voice/homemade/ixrilio-cost";
    /**
     * Unlike its neighbours, this path sits under /user, next to PAYMENT_INFO and ORDER_SIGN.
     */
    public static final String ORDER_PAY = HTTP_HEADER + "/user/UnifiedOrderVoice";
    //上传自定义需求
    public static final String UPLOAD_CUSTOMIZED = HTTP_HEADER + "/voice/custommade/publish";
    //上传定制语音
    public static final String CUSTOMIZED_VOICE = HTTP_HEADER + "/voice/custommade/publish-voice";
    //发布记录列表
    public static final String ORDER_LIST = HTTP_HEADER + "/voice/custommade/publish-list";
    //发布详情
    public static final String PUBLISH_DETAIL = HTTP_HEADER + "/voice/custommade/publish-detail";
    //订单详情
    public static final String ORDER_DETAIL = HTTP_HEADER + "/voice/custommade/order-detail";
    //更新订单
    public static final String ORDER_UPDATE = HTTP_HEADER + "/voice/custommade/order-update";
    //提交报名信息
    public static final String APPLY_ORDER = HTTP_HEADER + "/voice/custommade/create-order";
    /**
     * Shares the /voice/custommade prefix with the publish and order endpoints above it.
     */
    public static final String PERSONAL_RESULT = HTTP_HEADER + "/voice/custommade/order-list";
    //提现记录
    public static final String CASH_OUT_RECORD = HTTP_HEADER + "/voice/extract-record";
    //我的消息
    public static final String MINE_NEWS = HTTP_HEADER + "/voice/notice";
    //上传神马设备信息
    public static final String SM_FLOW_TRACK = HTTP_HEADER + "/voice/track/activate";
    //上传神马点击设备信息
    public static final String SM_TRACK_CALLBACK = HTTP_HEADER + "/voice/track/activate-callback";
    //支付错误上报
    public static final String REPORT_PAY_ERROR = HTTP_HEADER + "/config/pay-error";
    //签约下单
    public static final String ORDER_SIGN = HTTP_HEADER + "/user/UnifiedOrderSign";
    /**
     * Same path as RECHARGE_INFO, so both names reach one endpoint.
     */
    public static final String RECHARGE_ITEM_SUBSCRIBE = HTTP_HEADER + "/user/RechargeItemSubscribeV2";
    //协议签约
    public static final String RECHARGE_AGREEMENT_SIGN = HTTP_HEADER + "/user/AgreementSign";
    //协议解约
    public static final String AGREEMENT_UNSIGN = HTTP_HEADER + "/user/UserAgreementUnsign";

    /**
     * Process-wide flag read by requestUserInfo. While it is true, a call with a saved token still
     * logs in again unless the saved version marker matches. It becomes false after a successful
     * login or a matching marker, and nothing in this class sets it back to true.
     */
    public static boolean isRefreshToken = true;

    /**
     * 网络类型
     * - 0:无网络
     * - 1:wifi
     * - 2:其他移动网络
     * - 3:3G
     * - 4:4G
     */
    public static int getAPNType() {
        int netWorkType = 0;
        // Reads the active network through the application context. No active network leaves info
        // null and returns 0.
        ConnectivityManager connManager = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info == null) {
            return netWorkType;
        }
        // Only wifi and mobile types are classified, so any other active type, such as ethernet,
        // keeps the 0 that also means no network.
        int nType = info.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netWorkType = 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int networkType = info.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // Roaming demotes LTE: a roaming LTE link fails this test and the EVDO_0 one, and
            // falls through to 2. UMTS and HSDPA give 3 whether roaming or not.
            if (networkType == TelephonyManager.NETWORK_TYPE_LTE && !telephonyManager.isNetworkRoaming()) {
                netWorkType = 4;
            } else if (networkType == TelephonyManager.NETWORK_TYPE_UMTS
                    || networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !telephonyManager.isNetworkRoaming())) {
                netWorkType = 3;
            } else {
                if (networkType == TelephonyManager.NETWORK_TYPE_CDMA) {
                    telephonyManager.isNetworkRoaming();
                }
                netWorkType = 2;
            }
        }
        return netWorkType;
    }

    /**
     * 获取配置信息
     */
    public static void getConfig(TaskCallback<BaseItem> callBack) {
        // Sends no payload of its own, but getLastUrl still wraps the device fields. Without a
        // saved token, the callback fails at once with "401".
        requestWithToken(CONFIG_INFO, null, callBack);
    }

    /**
     * 获取客人信息信息
     *
     * @return 信息
     */
    public static Map<String, Object> getCustomerMap() {
        // A new map is built on every call, so ts is the current time in whole seconds (3999 ms
        // gives 3) and each request carries a fresh value.
        Map<String, Object> map = new HashMap<>();
        map.put("av", AppConfig.getInstance().appVersion);         //应用版本号
        map.put("bundleid", AppConfig.getInstance().bundleId);     //应用包名
        map.put("imei", AppConfig.getInstance().imei);             //设备号(IMEI)
        map.put("oaid", AppConfig.getInstance().oaid);             //OAID
        map.put("mac", AppConfig.getInstance().mac);               //设备MAC地址
        map.put("ai", AppConfig.getInstance().androidId);   //设备ANDROID_ID
        map.put("ci", AppConfig.getInstance().cellId);             //基站ID
        map.put("sv", AppConfig.getInstance().sysVersion);         //系统版本号
        map.put("mt", AppConfig.getInstance().model);              //设备型号
        map.put("pid", AppConfig.getInstance().productId);         //设备生产商
        map.put("ns", AppConfig.getInstance().networkType);        //网络类型
        map.put("c", AppConfig.getInstance().channel);             //渠道编号
        map.put("ts", System.currentTimeMillis() / 1000);          //UNIX时间戳
        map.put("n", UiUtils.getStringById(R.string.app_name));            //应用名称
        map.put("sng", AppConfig.getInstance().sngId);             //临时设备ID
        map.put("ln", LanguageUtils.getSystemLanguage().getLanguage()); //语言
        map.put("sign", AppConfig.getSign());                      //签名
        return map;
    }

    /**
     * 登录
     *
     * @param callBack 回调
     */
    public static void login(TaskCallback<BaseItem> callBack) {
        // The body {"type":4} goes through request, so no Authorization header is added.
        JSONObject json = new JSONObject();
        try {
            json.put("type", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = json.toString();
        request(USER_LOGIN, data, callBack);
    }

    /**
     * 支付失败上报
     */
    public static void reportPayErr(String errCode, String errMsg, int payType) {
        // Sends errorCode, errorMsg (null becomes "") and type. The outcome is ignored because
        // both callback methods are empty, and without a saved token nothing is sent.
        JSONObject json = new JSONObject();
        try {
            json.put("errorCode", errCode);
            json.put("errorMsg", errMsg == null ? "" : errMsg);
            json.put("type", payType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = json.toString();
        requestWithToken(REPORT_PAY_ERROR, data, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }

    /**
     * 无session
     *
     * @param url      地址
     * @param postData 参数
     * @param callback 回调
     */
    public static void request(String url, @Nullable String postData, TaskCallback callback) {
        // No Authorization header is set (null). The body is the getLastUrl envelope, or an empty
        // string when encryption failed.
        TaskStatus status = new NetWorkTask(url, null, getLastUrl(postData));
        status.setCallback(callback);
        TaskExecutor.getInstance().execute(status);
    }

    /**
     * 带token的上传
     *
     * @param url      地址
     * @param params   参数
     * @param callback 回调
     */
    public static void requestFileWithToken(String url, @NonNull HttpParams params, TaskCallback callback) {
        // Token type and access token must both be non-empty. Otherwise the callback fails
        // synchronously with an Exception whose message is "401", and no task runs.
        String tokenType = AccountManager.getTokenType();
        String token = AccountManager.getAccessToken();
        if (tokenType.length() > 0 && token.length() > 0) {
            try {
                String header = tokenType + " " + token;
                // Unlike requestWithToken, only the device fields are encrypted, with the app key,
                // and added to params in place as the form field query. The caller's other params
                // are sent without the getLastUrl envelope.
                String sign = CryptoUtils.encrypt(JSON.toJSONString(getCustomerMap()), CryptoUtils.getKey());
                String queryStr = CryptoUtils.base64Encode(sign);
                params.put("query", queryStr);
                TaskStatus status = new NetWorkTask(url, header, params);
                status.setCallback(callback);
                TaskExecutor.getInstance().execute(status);
            } catch (Exception e) {
                e.printStackTrace();
                // An encryption failure reaches the callback through onFailed before any task is
                // queued.
                callback.onFailed(e);
            }
        } else {
            callback.onFailed(new Exception(String.valueOf(401)));
        }
    }

    /**
     * 加密请求内容
     *
     * @return 加密后的请求体
     */
    public static String getLastUrl(String content) {
        return getLastUrl(content, false);
    }

    /**
     * Appends av, bundleid and c, starting with ? or & depending on whether the url already has a
     * query. Example: /a gives /a?av=V&bundleid=B&c=C, and /a?x=1 gives
     * /a?x=1&av=V&bundleid=B&c=C.
     */
    public static String getStampsLastUrl(String url, boolean isNew) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (url.contains("?")) {
            sb.append("&av=");
            sb.append(AppConfig.getInstance().appVersion);
        } else {
            sb.append("?av=");
            sb.append(AppConfig.getInstance().appVersion);
        }
        sb.append("&bundleid=");
        sb.append(AppConfig.getInstance().bundleId);
        sb.append("&c=");
        sb.append(AppConfig.getInstance().channel);
        return sb.toString();
    }

    /**
     * 加密请求内容
     *
     * @return 加密后的请求体，失败时为空串
     */
    public static String getLastUrl(String content, boolean isNew) {
        try {
            // Example: content {"type":4} becomes {"data":"{\"type\":4}","query":"{\"av\":...}"}.
            // Both values are strings, so the device map is JSON nested as text inside the outer
            // JSON.
            Map<String, Object> querymap = new HashMap<>();
            Map<String, Object> customMap = getCustomerMap();
            querymap.put("data", content);
            querymap.put("query", JSON.toJSONString(customMap));
            Map<String, Object> reqMap = new HashMap<>();
            // That text is encrypted with the app key and passed through base64Encode, then
            // wrapped as {"data":"<base64>"}, the body NetWorkTask posts.
            String encryptText = CryptoUtils.encrypt(JSON.toJSONString(querymap), CryptoUtils.getKey());
            reqMap.put("data", CryptoUtils.base64Encode(encryptText));
            return JSON.toJSONString(reqMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception lands here, and callers pass the empty string on as the request body.
        return "";
    }

    /**
     * 获取用户信息
     *
     * @param callBack 回调
     */
    public static void requestUserInfo(@Nullable RequestCallback callBack) {

        //登录成功后保存token，再请求用户信息
        TaskCallback<BaseItem> login = new TaskCallback<BaseItem>() {
            // Handles the login reply. Any error other than -1, not only 0, is treated as a login
            // result whose data holds accessToken and tokenType.
            @Override
            public void onSuccess(BaseItem item) {
                // An error of -1 is what NetWorkTask builds when the reply cannot be read or the
                // server cannot be reached. No tokens are saved and there is no retry, so this
                // cannot loop; the caller hears that the chain has ended.
                if (item.getError() == -1) {
                    ToastUtils.showShort(com.mivivel.voice.R.string.toast_net_not_good);
                    if (callBack != null) {
                        callBack.onComplete();
                    }
                    return;
                }
                try {
                    // Saving the tokens and the version marker and clearing isRefreshToken before
                    // recursing makes the next requestUserInfo take the token path. A missing key
                    // throws JSONException and ends the chain.
                    JSONObject json = new JSONObject(item.getData());
                    AccountManager.setAccessToken(json.getString("accessToken"));
                    AccountManager.setTokenType(json.getString("tokenType"));
                    AccountManager.setSavedVersion("1.1.8");
                    isRefreshToken = false;
                    requestUserInfo(callBack);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onComplete();
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
            }
        };

        // The same {"type":4} body that login sends; here it goes with the user info request.
        JSONObject json = new JSONObject();
        try {
            json.put("type", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = json.toString();
        final String tokenType = AccountManager.getTokenType();
        final String token = AccountManager.getAccessToken();
        // A saved version equal to the marker, which the login callback writes, counts as an
        // earlier completed login, so no forced login is needed.
        if (isRefreshToken && AccountManager.getSavedVersion().equals("1.1.8")) {
            isRefreshToken = false;
        }
        // Example: on first use with no saved tokens, this goes to login. Once login saves tokens
        // and recurses, the same test passes and USER_INFO is requested.
        if (!isRefreshToken && tokenType.length() > 0 && token.length() > 0) {
            requestWithToken(USER_INFO, data, new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem item) {
                    // On error 0 the user fields are saved and the chain ends. A missing field
                    // stops parsing and also ends it, keeping the fields already saved.
                    if (item.getError() == 0) {
                        try {
                            JSONObject json = new JSONObject(item.getData());
                            AccountManager.setUserName(json.getString("name"));
                            AccountManager.setUserId(json.getString("id"));
                            AccountManager.setUserCode(json.getString("code"));
                            AccountManager.setEtm(json.getLong("etm"));
                            AccountManager.setIgb(json.getInt("igb"));
                            AccountManager.setIgt(json.getInt("igt"));
                            AccountManager.setIdb(json.getInt("idb"));
                            AccountManager.setIdt(json.getInt("idt"));
                            if (callBack != null) {
                                callBack.onComplete();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onComplete();
                            }
                        }
                    } else if (item.getError() == 1) {
                        // Error 1 starts a new login with the same login callback, which requests
                        // user info again after saving fresh tokens.
                        ToastUtils.showLong(com.mivivel.voice.R.string.user_info_error);
                        login(login);
                    } else if (callBack != null) {
                        // Any other failure (-1: the server could not be reached) ends the chain too.
                        callBack.onComplete();
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    // "401" is the message the token helpers use when no token is saved. The
                    // session key is cleared in that case, and every failure then ends the chain.
                    if (String.valueOf(401).equals(e.getMessage())) {
                        AccountManager.setSessionKey(null);
                    }
                    if (callBack != null) {
                        callBack.onComplete();
                    }
                }
            });
        } else {
            login(login);
        }
    }

    /**
     * 带token的请求
     *
     * @param url      地址
     * @param postData 参数
     * @param callback 回调
     */
    public static void requestWithToken(String url, @Nullable String postData, TaskCallback callback) {
        // Example: token type T and token abc give the header "T abc". If either is empty, the
        // callback fails with "401" and no task is queued.
        String tokenType = AccountManager.getTokenType();
        String token = AccountManager.getAccessToken();
        if (tokenType.length() > 0 && token.length() > 0) {
            String header = tokenType + " " + token;
            TaskStatus status = new NetWorkTask(url, header, getLastUrl(postData));
            status.setCallback(callback);
            TaskExecutor.getInstance().execute(status);
        } else {
            callback.onFailed(new Exception(String.valueOf(401)));
        }
    }

    /**
     * 带token的加密请求
     *
     * @param json     json
     * @param callback 回调
     */
    public static void requestWithTokenEncode(String url, String json, TaskCallback callback) {
        String tokenType = AccountManager.getTokenType();
        String token = AccountManager.getAccessToken();
        if (tokenType.length() > 0 && token.length() > 0) {
            try {
                String header = tokenType + " " + token;
                // Two layers of encryption: json is first encrypted with the account key from
                // getAesKey, base64 encoded and wrapped as {"data": ...}. That text then goes
                // through getLastUrl, which encrypts it again with the app key.
                String encode = CryptoUtils.base64Encode(CryptoUtils.encrypt(json, AccountManager.getAesKey()));
                Map<String, Object> map = new HashMap<>();
                map.put("data", encode);
                TaskStatus status = new NetWorkTask(url, header, getLastUrl(JSON.toJSONString(map)));
                status.setCallback(callback);
                TaskExecutor.getInstance().execute(status);
            } catch (Exception e) {
                e.printStackTrace();
                // Only a failure in the inner encryption reports here. getLastUrl does not throw;
                // it yields an empty body instead.
                callback.onFailed(e);
            }
        } else {
            callback.onFailed(new Exception(String.valueOf(401)));
        }
    }
}
