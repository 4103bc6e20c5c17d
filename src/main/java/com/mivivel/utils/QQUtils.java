/*
 * Checks whether a fixed package is installed and opens a chat in that app through a chat URI
 * built from the given id.
 */
package com.mivivel.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.mivivel.voice.R;

public class QQUtils {
    public static boolean checkQQExist(Context context) {
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, so reaching
            // return means the package was found; GET_UNINSTALLED_PACKAGES also counts an app
            // removed with its data kept.
            context.getPackageManager().getApplicationInfo("com.tencent.mobileqq", PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getChatUri(String qq) {
        // The id is concatenated without encoding, so it must contain only URI-safe characters
        // such as digits.
        return "mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1";
    }

    public static void toQQChar(Context context, String qq) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getChatUri(qq)));
        // Unlike PackageUtil.gotoPackgae, this adds no FLAG_ACTIVITY_NEW_TASK, so the intent
        // starts in the task of the given context.
        if (checkQQExist(context)) {
            context.startActivity(intent);
        } else {
            ToastUtil.show(R.string.toast_QQ_error);
        }
    }
}
