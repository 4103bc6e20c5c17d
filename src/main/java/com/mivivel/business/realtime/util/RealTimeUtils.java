/*
 * Helpers for the app list: preset packages with bundled names and icons, an ABI check on an APK,
 * and a version check against apps installed in VirtualCore. The three preset arrays are parallel,
 * so index i in each describes one app, and they must keep the same length and order.
 * getVirtualApps puts the presets first and then appends launchable installed apps that are not
 * presets.
 */
package com.mivivel.business.realtime.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.app.lib.c.core.VirtualCore;
import com.app.lib.helper.compat.NativeLibraryHelperCompat;
import com.app.remote.aad;
import com.mivivel.business.realtime.model.AppData;
import com.mivivel.business.realtime.model.AppInfo;
import com.mivivel.business.realtime.model.PackageAppData;
import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class RealTimeUtils {
    public static final String[] preInstallAppPkgName = {"com.tencent.mobileqq", "com.tencent.mm", "com.immomo.momo", "com.tencent.karaoke"};
    public static final String[] preInstallAppName = {"QQ", "微信", "陌陌", "全民K歌"};
    public static final int[] preInstallAppIcon = {
            R.drawable.ic_app_qq,
            R.drawable.ic_app_mm,
            R.drawable.ic_app_momo,
            R.drawable.ic_app_ksong
    };


    /**
     * 判断apk是否是64位的
     */
    public static boolean is64Bit (String apkPath) {
        // A null set of ABIs from the APK counts as not 64-bit.
        Set<String> abis = NativeLibraryHelperCompat.getABIsFromApk(apkPath);
        if(abis == null) return false;
        List<String> mSupportABIs = new ArrayList<>();
        for (String abi : abis) {
            // Only ABI names starting with "arm" are counted, so x86 libraries never affect the
            // result.
            if (abi.startsWith("arm")) {
                mSupportABIs.add(abi);
            }
        }

        // The result is true only when the single ARM ABI is arm64-v8a. For example, {arm64-v8a,
        // x86} gives true, {armeabi-v7a, arm64-v8a} gives false, and an APK with no ARM libraries
        // gives false.
        if (mSupportABIs.size() == 1 && mSupportABIs.get(0).equals("arm64-v8a")) {
            return true;
        } else if (mSupportABIs.size() > 1) {
            return false;
        } else if (mSupportABIs.size() == 1 &&
                !mSupportABIs.get(0).equals("arm64-v8a")) {
            return false;
        }
        return false;
    }

    /**
     * 获取可用的虚拟应用
     */
    public static List<AppData> getVirtualApps() {
        Context context = VirtualCore.get().getContext();
        List<AppData> showList = new ArrayList<>();

        for(int i = 0; i < preInstallAppPkgName.length; i ++){
            // Preset entries are built from the bundled icon and name without any lookup, so they
            // are listed whether or not the app is installed.
            Drawable bg = context.getResources().getDrawable(preInstallAppIcon[i]);
            PackageAppData data = getNewAppData(bg, preInstallAppPkgName[i], preInstallAppName[i]);
            showList.add(data);
        }

        try {
            List<aad> installedApps = VirtualCore.get().getInstalledApps(0);
            for (aad app : installedApps) {
                // Presets are skipped here so that each of them appears only once in the list.
                if (VirtualCore.get().isPackageLaunchable(app.d) && !Arrays.asList(preInstallAppPkgName).contains(app.d)) {
                    PackageAppData data = new PackageAppData(context, app);
                    // An installed app is added only if it is also installed for user 0.
                    if (VirtualCore.get().isAppInstalledAsUser(0, app.d)) {
                        showList.add(data);
                    }
                }
            }
        } catch (Exception e) {
        }
        return showList;
    }

    /**
     * 已安装的应用 是否是当前版本
     */
    public static boolean isAlreadyInstallInCurrentVersion(AppInfo appInfo){
        boolean ifInstall = false;
        try {
            aad installedAppInfo = VirtualCore.get().getInstalledAppInfo(appInfo.packageName, 0);
            if (installedAppInfo != null) {
                PackageInfo packageInfo = installedAppInfo.c(0);
                // Compares the string form of appInfo.version with versionName; a missing app or
                // any exception yields false.
                if (appInfo.version.toString().equals(packageInfo.versionName)) {
                    ifInstall = true;
                }
            }
        } catch (Exception e) {
        }

        return ifInstall;
    }

    /**
     * 生成新的AppData
     */
    public static PackageAppData getNewAppData(Drawable icon, String pkgName, String appName) {
        // Flags stay false and path stays null; only icon, package name and label are set.
        PackageAppData data = new PackageAppData();
        data.icon = icon;
        data.packageName = pkgName;
        data.name = appName;
        return data;
    }
}
