/*
 * Sets up analytics behind a switch. setEnabled(true) must run before initUmeng, or initUmeng
 * returns without touching the SDK. When enabled, it starts the Umeng SDK with the app key and the
 * channel from DeviceInfo.getChannel, turns on process events and automatic page collection, and
 * keeps the SDK's uncaught-exception capture off.
 */
package app.common;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import com.mivivel.common.Constants;
import app.service.DeviceInfo;

import java.lang.reflect.Field;

public class UmengHelper {
    /**
     * A plain static flag with no synchronisation, so initUmeng sees whatever value the last
     * setEnabled call wrote.
     */
    public static boolean umengEnabled;
    public static void setEnabled(boolean enabled) {
        UmengHelper.umengEnabled = enabled;
    }
    public static void initUmeng(Context context) {
        if (!umengEnabled) {
            return;
        }
        UMConfigure.setLogEnabled(false);
        try {
            Class<?> aClass = Class.forName("com.umeng.commonsdk.UMConfigure");
            for (Field f :aClass.getDeclaredFields()) {
                Log.e("xxxxxx", "ff=" + f.getName() + "   " + f.getType().getName());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        UMConfigure.init(context, Constants.UM_KEY, DeviceInfo.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setProcessEvent(true);
        // 设置页面收集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // With capture off, uncaught exceptions go to the handler already installed, not to the
        // analytics SDK.
        MobclickAgent.setCatchUncaughtExceptions(false);
    }
}
