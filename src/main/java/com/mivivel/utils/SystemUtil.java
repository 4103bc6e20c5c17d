/*
 * Detects vendor system builds by looking for vendor-specific keys in the build properties read
 * through BuildProp.
 */
package com.mivivel.utils;

import android.os.Build;

import java.io.IOException;

import app.service.BuildProp;

public class SystemUtil {

    /**
     * 判断是否为EMUI,适用设备(Android 手机)
     */
    public static boolean isEMUI() {
        boolean result = false;
        try {
            BuildProp buildProperties = BuildProp.getInstance();
            if (Build.VERSION.SDK_INT > 20) {
                // The device counts as EMUI if any one of the three properties is present; on API
                // 20 and below the check is skipped and false is returned.
                result = buildProperties.getProperty("ro.build.version.emui", null) != null
                        || buildProperties.getProperty("ro.build.hw_emui_api_level", null) != null
                        || buildProperties.getProperty("ro.confg.hw_systemversion", null) != null;
            }
        } catch (IOException ignored) {
        }
        // An IOException while reading the properties leaves result false.
        return result;
    }

    /**
     * 判断是否为OPPO
     */
    public static boolean isOppo() {
        boolean result = false;
        try {
            BuildProp buildProperties = BuildProp.getInstance();

            // Only the presence of this property matters, not its value.
            result = buildProperties.getProperty("ro.build.version.opporom", null) != null;
        } catch (IOException ignored) {
        }
        return result;
    }

}
