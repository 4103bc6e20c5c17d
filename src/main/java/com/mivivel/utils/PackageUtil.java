/*
 * Launches another installed app by package name and checks whether a package is installed,
 * showing a toast when the app cannot be started.
 */
package com.mivivel.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mivivel.base.BaseApplication;
import com.mivivel.voice.R;

import java.util.List;

public class PackageUtil {

    /**
     * Any exception from the lookup or from startActivity is caught and only printed, so the
     * caller gets no signal beyond the toast paths.
     */
    public static void gotoPackgae(String packgaeName){
        try {
            Context context = BaseApplication.getInstance().getBaseContext();
            // Checked first because getLaunchIntentForPackage gives null for a missing package; an
            // installed app with no launcher activity still yields null, which is reported the
            // same way below.
            if (hasInstalled(context, packgaeName)){
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packgaeName);
                if (intent == null) {
                    ToastUtil.show(R.string.toast_not_install_app);
                    return;
                }
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                // non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                ToastUtil.show(R.string.toast_not_install_app);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 通过包名来判断应用是否安装
     */
    public static boolean hasInstalled(Context context, String packageName) {
        boolean hasInstalled = false;
        PackageManager manager = context.getPackageManager();
        // Scans every installed package and compares names exactly; it keeps scanning after a
        // match, and a null packageName never matches, giving false.
        List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String name = packageInfos.get(i).packageName;
                if (name.equals(packageName))
                    hasInstalled = true;
            }
        }
        return hasInstalled;
    }
}
