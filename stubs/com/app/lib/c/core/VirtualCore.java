// Stand-in for the virtual app core (a host program that runs guest apps): it keeps the apps the program installs into it
// (package, APK and version, in the host's preferences for user 0), but no guest is ever run and nothing is hooked; host-side look-ups are real.
package com.app.lib.c.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.app.remote.InstalledAppInfo;
import com.app.remote.aad;

import java.util.ArrayList;
import java.util.List;

public class VirtualCore {
    private static final VirtualCore INSTANCE = new VirtualCore();

    private Context context;

    public static VirtualCore get() {
        return INSTANCE;
    }

    public void startup(Context context) {
        this.context = context;
    }

    /** The host is the only process: the initializer's main-process step runs at once. */
    public void initialize(VirtualInitializer initializer) {
        initializer.onMainProcess();
    }

    public Context getContext() {
        return context;
    }

    /** The apps installed into the core, by package name; each value is "versionCode|apk path". */
    private SharedPreferences installs() {
        return context.getSharedPreferences("virtual_core_apps", Context.MODE_PRIVATE);
    }

    /** Installs (or updates) the device's APK of the package into the core, keeping the version it had. */
    public boolean installPackage(String packageName, String apkPath) {
        PackageInfo info = outsidePackage(packageName);
        if (info == null || apkPath == null) {
            return false;
        }
        installs().edit().putString(packageName, info.getLongVersionCode() + "|" + apkPath).apply();
        return true;
    }

    public List<aad> getInstalledApps(int flags) {
        List<aad> apps = new ArrayList<>();
        for (String packageName : installs().getAll().keySet()) {
            apps.add(new InstalledAppInfo(packageName));
        }
        return apps;
    }

    public InstalledAppInfo getInstalledAppInfo(String packageName, int flags) {
        return installs().contains(packageName) ? new InstalledAppInfo(packageName) : null;
    }

    public boolean isPackageLaunchable(String packageName) {
        return installs().contains(packageName) && context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    public boolean isAppInstalledAsUser(int userId, String packageName) {
        return userId == 0 && installs().contains(packageName);
    }

    public boolean uninstallPackage(String packageName) {
        boolean installed = installs().contains(packageName);
        installs().edit().remove(packageName).apply();
        return installed;
    }

    /** Whether the device holds a newer version of the package than the one installed into the core. */
    public boolean canUpdate(String packageName) {
        String record = installs().getString(packageName, null);
        PackageInfo outside = outsidePackage(packageName);
        return record != null && outside != null && outside.getLongVersionCode() > Long.parseLong(record.substring(0, record.indexOf('|')));
    }

    private PackageInfo outsidePackage(String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    /** Whether the package is installed on the device itself. */
    public boolean isOutsideInstalled(String packageName) {
        return getOutSideApkPath(packageName) != null;
    }

    /** The device's APK of the package, or null when it is not installed there. */
    public String getOutSideApkPath(String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public abstract static class VirtualInitializer {
        public void onMainProcess() {
        }
    }
}
