// Stand-in for the virtual core's guest updater: no guest app is installed here, so every update fails.
package app.core.business.launcher.model;

import android.app.Activity;

import com.mivivel.business.realtime.model.AppInfoLite;

import java.util.List;

public class AppUpdater {

    public static void startUpdate(Activity activity, List<AppInfoLite> apps) {
        throw new UnsupportedOperationException("no virtual core: guest apps are not updated");
    }
}
