/*
 * Starts the analytics SDK only when collection has been enabled, so setIsCollection(true) must be
 * called before initUM.
 */
package com.mivivel.helper;

import android.content.Context;
import android.util.Log;

import com.mivivel.common.Constants;
import com.mivivel.utils.AppParametersUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Field;

public class UMHelper {


    /**
     * Defaults to false, in which case initUM returns without initialising anything.
     */
    public static boolean isCollection;

    public static void setIsCollection(boolean isCollection) {
        UMHelper.isCollection = isCollection;
    }

    /**
     * 初始化友盟
     */
    public static void initUM(Context context) {

        if (!isCollection){
            return;
        }
        UMConfigure.setLogEnabled(false);
        // 打印 UMConfigure 的字段
        try {
            Class<?> clazz = Class.forName("com.umeng.commonsdk.UMConfigure");
            Field[] fields = clazz.getDeclaredFields();
            // Writes every declared UMConfigure field name and type to the error log; a missing
            // class is only printed.
            for (Field ff : fields) {
                Log.e("xxxxxx", "ff=" + ff.getName() + "   " + ff.getType().getName());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Uses the constant app key and the channel from AppParametersUtil, for phone devices,
        // with no push secret.
        UMConfigure.init(context, Constants.UM_KEY,  AppParametersUtil.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setProcessEvent(true);
        /** 设置页面采集模式：自动采集 **/
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        //不捕获未处理的异常
        MobclickAgent.setCatchUncaughtExceptions(false);

    }
}
