// Stand-in for the virtual app core's install record (an app the core keeps); its package look-ups go to the host, from whose APK it was installed.
package com.app.remote;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.app.lib.c.core.VirtualCore;

public class aad {
    /** The package name. */
    public String d;

    public aad(String packageName) {
        this.d = packageName;
    }

    /** Whether user userId has launched the app yet. */
    public boolean e(int userId) {
        return false;
    }

    /** The users the app is installed for. */
    public int[] d() {
        return new int[]{0};
    }

    /** The app's ApplicationInfo for user userId. */
    public ApplicationInfo b(int userId) {
        PackageInfo info = c(userId);
        return info == null ? null : info.applicationInfo;
    }

    /** The app's PackageInfo for user userId. */
    public PackageInfo c(int userId) {
        try {
            return VirtualCore.get().getContext().getPackageManager().getPackageInfo(d, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
