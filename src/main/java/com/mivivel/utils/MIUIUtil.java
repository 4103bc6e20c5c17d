/*
 * Two static checks that catch any exception and answer false. The first compares the MIUI
 * version-name property against the four names V5 to V8. The second asks AppOpsManager through
 * reflection whether the overlay op is allowed for this package.
 */
package com.mivivel.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Method;

import app.service.BuildProp;

/**
 * MIUI version check and the overlay app-op that MIUI and EMUI keep before Android 6.0.
 */
public class MIUIUtil {

    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW, hidden in the SDK. */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean isMIUIV5orV6orV7orV8() {
        try {
            // A device without the property gets the default value, which matches none of the four
            // names, so the method answers false.
            String version = BuildProp.getInstance().getProperty("ro.miui.ui.version.name", "");
            return version.equals("V5") || version.equals("V6") || version.equals("V7") || version.equals("V8");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isFloatWindowOpAllowed(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOp(int, int, String) is not public SDK API, so it is looked up by reflection. A
            // failed lookup or invoke falls into the catch and gives false, as any mode other than
            // MODE_ALLOWED does.
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            Object mode = checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
            return Integer.valueOf(AppOpsManager.MODE_ALLOWED).equals(mode);
        } catch (Exception e) {
            return false;
        }
    }
}
