/*
 * Holds one app's label, icon, package name and status flags for display as an AppData entry. The
 * two loading constructors set packageName first and then call loadData, which fills name and icon
 * through the PackageManager. getRealName and getRealIcon look the package up by that field, and
 * fall back to the passed ApplicationInfo when the lookup throws. The no-argument constructor
 * leaves every field unset, for callers that assign the fields directly.
 */
package com.mivivel.business.realtime.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.app.remote.aad;

/**
 * 包应用数据
 */

public class PackageAppData implements AppData {
    public boolean isFirstOpen;
    public boolean isInstalling;
    public boolean isLoading;
    public boolean needWarning;

    public Drawable icon;
    public String name;
    public String packageName;
    public String path;

    public PackageAppData() {

    }

    public PackageAppData(Context context, ApplicationInfo applicationInfo) {
        // packageName has to be set before loadData, because getRealName and getRealIcon query the
        // package manager by this field and not by the ApplicationInfo argument.
        this.packageName = applicationInfo.packageName;
        loadData(context, applicationInfo);
    }

    public PackageAppData(Context context, aad applicationInfo) {
        this.packageName = applicationInfo.d;
        this.isFirstOpen = !applicationInfo.e(0);
        loadData(context, applicationInfo.b(applicationInfo.d()[0]));
    }

    public final void loadData(Context context, ApplicationInfo applicationInfo) {
        // With a null ApplicationInfo, name and icon stay null and only the fields set by the
        // constructor are kept.
        if (applicationInfo == null) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        // Any failure while resolving the label or icon is only logged, so name or icon may remain
        // null afterwards.
        try {
            name = getRealName(packageManager, applicationInfo);
            icon = getRealIcon(packageManager, applicationInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isInstalling() {
        return isInstalling;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public boolean isFirstOpen() {
        return isFirstOpen;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        return name;
    }

    public final Drawable getRealIcon(PackageManager pm, ApplicationInfo info) {
        try {
            // A package unknown to the host package manager makes getApplicationInfo throw
            // NameNotFoundException, and the icon then comes from the ApplicationInfo that was
            // passed in.
            return pm.getApplicationInfo(packageName, 0).loadIcon(pm);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return info.loadIcon(pm);
    }

    public final String getRealName(PackageManager pm, ApplicationInfo info) {
        String name = null;
        try {
            ApplicationInfo realInfo = pm.getApplicationInfo(packageName, 0);
            if (realInfo != null) {
                name = realInfo.loadLabel(pm).toString();
            } else {
                name = info.loadLabel(pm).toString();
            }
        } catch (Throwable e) {
            // The fallback label is loaded outside any try, so an exception here propagates to
            // loadData, which logs it.
            name = info.loadLabel(pm).toString();
        }

        // A null or empty label is replaced by a fixed placeholder text meaning unknown app, so
        // callers never get an empty name from this path.
        if (TextUtils.isEmpty(name)) {
            name = "未知应用";
        }
        return name;
    }
}
