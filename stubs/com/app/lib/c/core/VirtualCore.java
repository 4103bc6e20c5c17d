// Stand-in for the virtual app core (a host program that runs guest apps): no guest is ever installed or run, nothing is hooked; host-side look-ups are real.
package com.app.lib.c.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.app.remote.InstalledAppInfo;
import com.app.remote.aad;

import java.util.Collections;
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

    public List<aad> getInstalledApps(int flags) {
        return Collections.emptyList();
    }

    public InstalledAppInfo getInstalledAppInfo(String packageName, int flags) {
        return null;
    }

    public boolean isPackageLaunchable(String packageName) {
        return false;
    }

    public boolean isAppInstalledAsUser(int userId, String packageName) {
        return false;
    }

    public boolean uninstallPackage(String packageName) {
        return false;
    }

    public boolean canUpdate(String packageName) {
        return false;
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
