/*
 * Builds analytics event reports, encrypts them and sends them to two report endpoints, and copies
 * some events to MobclickAgent and AppLog. getReportBodyString assembles the JSON body from event
 * fields, device identifiers and environment checks. Each sender DES-encrypts that body,
 * hex-encodes it, wraps it as {"data": hex} and posts it asynchronously through OkGo.
 * initOkGoConfig must run before any post so requests get the 5-second timeouts and the server
 * interceptor. initAdConfig sets the shared adId that postAdEvent reads, and adId stays null until
 * it runs. Responses are ignored and exceptions are only printed.
 */
package com.mivivel.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.AppLog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.account.AccountManager;
import app.service.DesCipher;
import app.service.DeviceInfo;
import lib.core.config.store.AppConfig;
import com.mivivel.data.ConfigInfo;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.net.NetWork;
import com.mivivel.net.NetWorkInterface;
import com.mivivel.voice.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class AnalysisReportUtil {
    /**
     * Ad session identifier shared by every postAdEvent call; it holds one random UUID string from
     * the last initAdConfig call, so all ad events between two calls report the same ad_id.
     */
    public static String adId;

    /**
     * 初始化okhttp
     */
    public static void initOkGoConfig() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //全局的读取超时时间
        builder.readTimeout(5000, TimeUnit.MILLISECONDS);
        //全局的写入超时时间
        builder.writeTimeout(5000, TimeUnit.MILLISECONDS);
        //全局的连接超时时间
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS);
        // The interceptor is installed on the global OkGo client, so every later OkGo request
        // passes through it, not only these reports.
        builder.addInterceptor(NetWork.SERVER_INTERCEPTOR);
        // The global retry count of 3 applies to other OkGo requests; both senders here set
        // retryCount(2) on their own requests.
        OkGo.getInstance().init(BaseApplication.getInstance())
                .setOkHttpClient(builder.build())
                .setRetryCount(3);
    }

    /**
     * 上报用户事件（带登录凭证）
     */
    public static void postUserEvent(String eventId, String description, @Nullable String adCount) {
        // With no network the event is dropped: it is not queued and nothing is sent later.
        if (!NetWorkUtil.hasNet()) {
            return;
        }
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // position_id is the first four characters of eventId, so "120301" gives "1203". An
        // eventId shorter than four characters throws StringIndexOutOfBoundsException here,
        // outside the try block, so the caller receives it.
        String position_id = eventId.substring(0, 4);
        // This path sends ad_id and ad_time as empty strings, and a null adCount becomes "" so
        // ad_count is always present in the body.
        String jsonStr = getReportBodyString(eventId, "", "", adCount == null ? "" : adCount, position_id, description);

        /* 这里开始组装参数 */
        String encryptScript = ConfigInfo.getInstance().getKey();
        String encryptPWD;
        try {
            // This path takes its key from ConfigInfo, while postEvent uses DesCipher.defaultKey().
            // Both ends must agree on which key goes with which endpoint.
            byte[] result = DesCipher.encrypt(jsonStr, encryptScript);
            encryptPWD = DesCipher.bytesToHex(result);

            // The header stays empty unless both token type and auth are non-empty. When both are
            // set it becomes "<type> <auth>", for example "Bearer abc".
            String authorizationStr = "";
            if (!TextUtils.isEmpty(AccountManager.getTokenType())
                    && !TextUtils.isEmpty(AccountManager.getAuth())) {
                authorizationStr = AccountManager.getTokenType() + " " + AccountManager.getAuth();
            }

            String jsonString;
            Map<String, String> params = new HashMap<>();
            params.put("data", encryptPWD);
            // The request body is {"data":"<hex ciphertext>"}; the plain JSON never leaves the
            // device.
            jsonString = JSON.toJSONString(params);

            // Unlike postEvent, this path sends an Authorization header and passes the wrapped
            // body through NetWork.getLastUrl before upload.
            OkGo.<String>post("https://report.example/ad/event")//
                    .retryCount(2)
                    .headers("Authorization", authorizationStr)
                    .upString(NetWork.getLastUrl(jsonString), mediaType)
                    .headers("vapi", "1")
                    .headers("pkg", AppConfig.getInstance().bundleId)
                    .execute(new StringCallback() {

                        @Override
                        public void onSuccess(Response<String> response) {

                        }

                        @Override
                        public void onError(Response<String> response) {
                            // Only the default error handling runs; no caller is told about the
                            // failure.
                            super.onError(response);

                        }
                    });
        } catch (Exception e) {
            // Encryption or request-building failures are printed and swallowed, so a failed
            // report is lost without notice.
            e.printStackTrace();
        }
    }

    /**
     * The own report goes out first. The same eventId is then logged to MobclickAgent and AppLog
     * without parameters, and these two calls run even offline, because the inner postEvent only
     * returns.
     */
    public static void postEvent(String eventId, String description) {
        postEvent(eventId, "", "", eventId.substring(0, 4), description, null);
        MobclickAgent.onEvent(BaseApplication.getInstance(), eventId);
        AppLog.onEventV3(eventId);
    }

    /**
     * jsonObject must be non-null. Its fields reach only the two SDKs, parsed into a String map
     * for MobclickAgent; the own report carries no extra fields.
     */
    public static void postEvent(String eventId, String description, JSONObject jsonObject) {
        postEvent(eventId, "", "", eventId.substring(0, 4), description, null);

        Map<String, String> jsonMap = JSON.parseObject(jsonObject.toString(), new TypeReference<Map<String, String>>() {
        });
        MobclickAgent.onEvent(BaseApplication.getInstance(), eventId, jsonMap);
        AppLog.onEventV3(eventId, jsonObject);
    }

    /**
     * 初始化广告相关配置
     */
    public static void initAdConfig() {
        // Each call starts a new ad session; every ad event sent afterwards shares this value.
        adId = UUID.randomUUID().toString();
    }

    /**
     * Ad events carry the current adId and the caller's adTime, and are copied to AppLog only, not
     * to MobclickAgent.
     */
    public static void postAdEvent(String eventId, String description, String adTime) {
        String position_id = eventId.substring(0, 4);
        postEvent(eventId, adId, adTime, position_id, description, null);
        AppLog.onEventV3(eventId);
    }

    /**
     * Core sender for the event log endpoint. netWorkInterface may be null. It is notified only
     * when there is no network, with code -2 and the no_network string, and is never called on
     * success or on HTTP failure.
     */
    public static void postEvent(String eventId, @Nullable String adId, @Nullable String adTime, String position_id, String description, @Nullable NetWorkInterface netWorkInterface) {
        if (!NetWorkUtil.hasNet()) {
            if (netWorkInterface != null)
                netWorkInterface.onFailed(-2, ResourceHelper.getString(R.string.no_network));

            return;
        }
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // This path leaves ad_count empty; only postUserEvent fills it.
        String jsonStr = getReportBodyString(eventId, adId, adTime, "", position_id, description);

        /* 这里开始组装参数 */
        String encryptScript = DesCipher.defaultKey();
        String encryptPWD;
        try {
            byte[] result = DesCipher.encrypt(jsonStr, encryptScript);
            encryptPWD = DesCipher.bytesToHex(result);

            String jsonString;
            Map<String, String> params = new HashMap<>();
            params.put("data", encryptPWD);
            jsonString = JSON.toJSONString(params);

            // The wrapped body is posted unchanged and without an Authorization header.
            OkGo.<String>post("https://eventlog.example/eventlog/funnyvoice")
                    .retryCount(2)
                    .headers("vapi", "1")
                    .headers("pkg", AppConfig.getInstance().bundleId)
                    .upString(jsonString, mediaType)//
                    .execute(new StringCallback() {

                        @Override
                        public void onSuccess(Response<String> response) {

                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces {"event_id", "event_data": {ad_id, ad_time, ad_count, position_id, description},
     * "device": {identifiers, versions, channel, ua, network, "analysis": {environment checks}}}.
     * It runs on the caller's thread, and every DeviceInfo probe below runs again for each event.
     */
    public static String getReportBodyString(String eventId, String adId, String adTime, String adCount, String position_id, String description) {
        Context baseContext = BaseApplication.getInstance().getBaseContext();

        Map<String, Object> params = new HashMap<>();
        Map<String, Object> depositMap = new HashMap<>();
        Map<String, Object> deviceMap = new HashMap<>();
        Map<String, Object> datsDeviceMap = new HashMap<>();

        depositMap.put("ad_id", adId);
        depositMap.put("ad_time", adTime);
        depositMap.put("ad_count", adCount);
        depositMap.put("position_id", position_id);
        depositMap.put("description", description);
        // client_id comes from getUUID, which reads preferences on every call and creates the ID
        // only once.
        deviceMap.put("client_id", AppParametersUtil.getUUID());
        deviceMap.put("imei", AppConfig.getInstance().imei);
        deviceMap.put("oaid", AppConfig.getInstance().oaid);
        deviceMap.put("android_id", AppConfig.getInstance().androidId);
        deviceMap.put("mac", AppConfig.getInstance().mac);
        deviceMap.put("sys_version_code", AppParametersUtil.getSDKVersion());
        deviceMap.put("sys_version_name", AppConfig.getInstance().sysVersion);
        deviceMap.put("machine", AppConfig.getInstance().model);
        deviceMap.put("brand", Build.BRAND);
        deviceMap.put("channel", AppParametersUtil.getChannel());
        deviceMap.put("app_version", AppParametersUtil.getVersionName());
        deviceMap.put("app_package", AppParametersUtil.getAppPackageName());
        deviceMap.put("app_name", StringUtils.getString(R.string.app_name));
        // product_id is always the literal "1".
        deviceMap.put("product_id", "1");
        deviceMap.put("ua", AppParametersUtil.getUserAgent());
        // The network field joins the APN type and the operator code with "_". A device whose SIM
        // operator is not recognised ends in "_4".
        deviceMap.put("network", NetWork.getAPNType() + "_" + AppParametersUtil.getOperator());
        datsDeviceMap.put("aliLastModified", DeviceInfo.getExternalCacheSize(baseContext));
        datsDeviceMap.put("batteryLevel", DeviceInfo.getBatteryCapacity(baseContext));
        datsDeviceMap.put("brightness", DeviceInfo.getScreenBrightness(baseContext));
        Map<String, Object> cellMap = new HashMap<>();
        // getCellInfo's result is read without a null check, so it must return an object.
        DeviceInfo.CellInfo simInfo = DeviceInfo.getCellInfo(baseContext);
        cellMap.put("CID", simInfo.baseStationId);
        cellMap.put("LAC", simInfo.networkId);
        datsDeviceMap.put("cell", cellMap);
        datsDeviceMap.put("hasLocationPermission", DeviceInfo.hasLocationPermission(baseContext));
        datsDeviceMap.put("hasSimCard", DeviceInfo.hasSimCard(baseContext));
        datsDeviceMap.put("hasStoragePermission", DeviceInfo.hasStoragePermission(baseContext));
        datsDeviceMap.put("isCharging", DeviceInfo.isCharging(baseContext));
        datsDeviceMap.put("isInEmulator", DeviceInfo.isEmulator());
        // isInVirtual is whatever tryBindSocket returns for this app's package name.
        datsDeviceMap.put("isInVirtual", DeviceInfo.tryBindSocket(AppParametersUtil.getAppPackageName()));
        datsDeviceMap.put("isRoot", DeviceInfo.isDeviceRooted());
        datsDeviceMap.put("isXposedExist", DeviceInfo.isXposedInstalled());
        datsDeviceMap.put("qqLastModified", DeviceInfo.getQqCacheSize(baseContext));
        datsDeviceMap.put("wxLastModified", DeviceInfo.getWeChatCacheSize(baseContext));
        // The environment checks are nested under device.analysis, not at the top level of the
        // body.
        deviceMap.put("analysis", datsDeviceMap);
        params.put("event_id", eventId);
        params.put("event_data", depositMap);
        params.put("device", deviceMap);
        return JSON.toJSONString(params);
    }
}
