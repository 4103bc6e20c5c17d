/*
 * Wraps the WeChat Open SDK to share web pages. The static api is created and registered lazily.
 * Its app id comes from ConfigInfo, falling back to Constants.WX_APP_ID. getApi and
 * isWeiXinAppInstall register on demand. shareToWX reads api directly, so regToWx, getApi or
 * isWeiXinAppInstall must run before it.
 */
package com.mivivel.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.base.BaseApplication;
import com.mivivel.common.Constants;
import com.mivivel.data.ConfigInfo;
import com.mivivel.voice.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXUtils {
    /**使用前必须注册*/
    public static IWXAPI api;
    /**向微信注册*/
    public static void regToWx() {
        // The SDK is created with signature checking on and is then registered under the same id.
        // getAppId is evaluated separately for each call.
        api = WXAPIFactory.createWXAPI(BaseApplication.getInstance().getBaseContext(), getAppId(), true);
        api.registerApp(getAppId());
    }

    public static String getAppId() {
        String appId = ConfigInfo.getInstance().getWxAppId();
        // A null or empty configured id falls back to the constant.
        return appId != null && appId.length() > 0 ? appId : Constants.WX_APP_ID;
    }


    /**获取Api*/
    public static IWXAPI getApi() {
        if (api == null) {
            regToWx();
        }
        return api;
    }
    /**生成事务id*/
    public static String buildTransaction(final String type) {
        // Example: type "Req" gives "Req" followed by the current millisecond count. A null type
        // gives only the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**检查微信客户端是否存在*/
    public static boolean isWeiXinAppInstall() {
        if (api == null) {
            regToWx();
        }
        if (api.isWXAppInstalled()) {
            return true;
        }
        // When the client is missing, the user is told through a toast before false is returned.
        ToastUtil.show(R.string.wechat_is_not_installed);
        return false;
    }

    /**分享*/
    public static void shareToWX(String shareUrl, int scene) {
        // A null or empty URL returns without sending anything.
        if (shareUrl == null || shareUrl.length() == 0) {
            return;
        }
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.description = StringUtils.getString(R.string.share_slogan);
        msg.title = StringUtils.getString(R.string.app_name);
        // 增加缩略图
        Resources res = BaseApplication.getInstance().getResources();
        // The launcher icon becomes the share thumbnail, converted to bytes.
        Bitmap bmp = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
        msg.thumbData = ConvertUtils.bitmap2Bytes(bmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("Req");
        req.message = msg;
        // scene is passed through unchanged and selects where WeChat posts the message.
        req.scene = scene;

        api.sendReq(req);
    }
}
