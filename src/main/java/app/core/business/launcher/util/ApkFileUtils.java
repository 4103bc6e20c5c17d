package app.core.business.launcher.util;

import android.text.TextUtils;

import com.mivivel.business.realtime.model.AppData;
import com.mivivel.business.realtime.util.RealTimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * The launcher's app list and the check that an APK can be installed from.
 */
public class ApkFileUtils {

    /**
     * Whether the file is a readable APK: a zip that holds AndroidManifest.xml.
     */
    public static boolean isApkValid(String apkPath) {
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
            return false;
        }
        try (ZipFile zip = new ZipFile(apkPath)) {
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The preset chat apps, then the launchable apps of the virtual core.
     */
    public static List<AppData> getInstalledApps() {
        return new ArrayList<>(RealTimeUtils.getVirtualApps());
    }
}
