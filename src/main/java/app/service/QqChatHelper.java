/*
 * Opens a QQ chat with the given account through an mqqwpa URI when the QQ package is installed;
 * otherwise it shows a toast from a string resource. Installation is checked by looking up the
 * package's application info.
 */
package app.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.mivivel.voice.R;

public class QqChatHelper {
    public static void openQqChat(Context context, String qq) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildQqChatUri(qq)));
        // The check runs before startActivity, so no intent is launched when the package lookup
        // fails.
        if (!isQqInstalled(context)) {
            ToastHelper.showToastRes(R.string.toast_QQ_error);
        } else {
            context.startActivity(intent);
        }
    }

    public static boolean isQqInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.tencent.mobileqq", 8192);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            // A NameNotFoundException from the lookup is the only path to false.
            return false;
        }
    }

    public static String buildQqChatUri(String qq) {
        return "mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1";
    }
}
