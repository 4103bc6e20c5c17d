/*
 * Creates one WeChat API handle on first use, registers it, and shares web pages through it. The
 * app id comes from appIdOverride when set, otherwise from ConfigInfo, otherwise from
 * Constants.WX_APP_ID. initWxApi reads the id only when it builds the handle, so setAppIdOverride
 * affects only a handle built afterwards. shareWebpage uses wxApi directly, so getWxApi or
 * isWeChatInstalled must run first.
 */
package app.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mivivel.base.BaseApplication;
import com.blankj.utilcode.util.ConvertUtils;
import com.mivivel.common.Constants;
import com.mivivel.data.ConfigInfo;
import com.mivivel.voice.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.common.UiUtils;

public class WeChatHelper{
    public static IWXAPI wxApi;
    public static String appIdOverride = "";

    /**
     * Appends the current time in milliseconds to the prefix; "Req" at time 12345 gives
     * "Req12345", and a null prefix gives just "12345".
     */
    public static String makeUniqueId(String postfix) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        return postfix == null ? timeStamp : postfix + timeStamp;
    }

    public static IWXAPI getWxApi() {
        if (wxApi == null) {
            initWxApi();
        }
        return wxApi;
    }

    public static String getAppId() {
        // An empty override means none is set. A null or empty ConfigInfo id then falls through to
        // the constant.
        String appId = appIdOverride.isEmpty() ? ConfigInfo.getInstance().getWxAppId() : appIdOverride;
        if ((appId == null) || (appId.length() <= 0)) {
            appId = Constants.WX_APP_ID;
        }
        return appId;
    }

    /**
     * Returns false, and shows the not-installed toast as a side effect, so callers need not show
     * their own.
     */
    public static boolean isWeChatInstalled() {
        if (wxApi == null) {
            initWxApi();
        }

        if (wxApi.isWXAppInstalled()) {
            return true;
        }

        ToastHelper.showToastRes(R.string.wechat_is_not_installed);
        return false;
    }

    public static void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(BaseApplication.getInstance().getBaseContext(), getAppId(), true);
        wxApi.registerApp(getAppId());
    }

    public static void setAppIdOverride(String appId) {
        WeChatHelper.appIdOverride = appId;
    }

    public static void shareWebpage(String url, int type) {
        // Null or empty URLs are ignored and nothing is sent.
        if (url == null || url.length() == 0) {
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.description = UiUtils.getStringById(R.string.share_slogan);
        String appName = UiUtils.getStringById(R.string.app_name);
        msg.title = appName;
        Bitmap bmp = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), R.mipmap.ic_launcher);
        msg.thumbData = ConvertUtils.bitmap2Bytes(bmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeUniqueId("Req");
        req.message = msg;
        // type is passed as the SendMessageToWX scene value that selects where the page is shared.
        req.scene = type;
        wxApi.sendReq(req);
    }
}
