// Stand-in for the virtual core's guest installer: installs (or updates) each APK into the core's record of apps; no guest runs.
package app.core.business.launcher.model;

import android.app.Activity;

import com.app.lib.c.core.VirtualCore;
import com.mivivel.business.realtime.model.AppInfoLite;
import com.mivivel.voice.R;

import java.util.List;

import app.service.ToastHelper;

public class AppUpdater {

    public static void startUpdate(Activity activity, List<AppInfoLite> apps) {
        for (AppInfoLite app : apps) {
            if (!VirtualCore.get().installPackage(app.packageName, app.path)) {
                ToastHelper.showToastRes(R.string.update_fail_tip);
            }
        }
    }
}
