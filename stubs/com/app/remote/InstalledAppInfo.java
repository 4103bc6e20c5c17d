// Stand-in for the virtual app core's install record under its readable name (the same record as aad).
package com.app.remote;

import android.content.pm.PackageInfo;

public class InstalledAppInfo extends aad {
    public InstalledAppInfo(String packageName) {
        super(packageName);
    }

    public PackageInfo getPackageInfo(int userId) {
        return c(userId);
    }
}
