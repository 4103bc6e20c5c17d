// Stand-in for the virtual core's guest launcher: no guest app runs here, so the app installed on the device is opened instead.
package com.mivivel.business.realtime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class LoadingActivity extends Activity {

    public static void launch(Context context, String packageName, int userId, int from) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
