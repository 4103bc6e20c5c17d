/*
 * Process-wide cache of PackageAppData keyed by package name. acquire returns the cached entry or
 * builds one through loadAppData, which stores it in the map. The ApplicationInfo path always
 * builds and caches an entry. The String path first asks VirtualCore for the installed app and
 * returns null, caching nothing, when there is none. Every map access is synchronized on the map
 * itself.
 */
package com.mivivel.business.realtime.util;

import android.content.pm.ApplicationInfo;

import com.app.lib.c.core.VirtualCore;
import com.app.remote.aad;
import com.mivivel.MainApplication;
import com.mivivel.business.realtime.model.PackageAppData;

import java.util.HashMap;
import java.util.Map;

/**
 * 已安装的App数据 单例
 */

public class PackageAppDataStorage {
    public static final PackageAppDataStorage STORAGE = new PackageAppDataStorage();
    public final Map<String, PackageAppData> packageDataMap = new HashMap<>();

    public static PackageAppDataStorage get() {
        return STORAGE;
    }

    public PackageAppData acquire(ApplicationInfo applicationInfo) {
        PackageAppData data;
        // Lookup and load run under the same lock, so two threads asking for the same package
        // can't both build an entry. The nested lock taken in loadAppData is reentrant.
        synchronized (packageDataMap) {
            data = packageDataMap.get(applicationInfo.packageName);
            if (data == null) {
                data = loadAppData(applicationInfo);
            }
        }
        return data;
    }
    public PackageAppData acquire(String pkg) {
        PackageAppData data;
        synchronized (packageDataMap) {
            data = packageDataMap.get(pkg);
            if (data == null) {
                // This may return null. Because nothing is cached on a miss, the lookup is
                // repeated on every call for that package.
                data = loadAppData(pkg);
            }
        }
        return data;
    }

    public final PackageAppData loadAppData(String pkg) {
        aad info = VirtualCore.get().getInstalledAppInfo(pkg, 0);
        if(info != null) {
            PackageAppData data = new PackageAppData(MainApplication.getInstance(), info);
            synchronized (packageDataMap) {
                packageDataMap.put(pkg, data);
            }
            return data;
        } else return null;
    }
    public final PackageAppData loadAppData(ApplicationInfo applicationInfo) {
        PackageAppData data = new PackageAppData(MainApplication.getInstance(), applicationInfo);
        synchronized (packageDataMap) {
            // put replaces any earlier entry for the same package name.
            packageDataMap.put(applicationInfo.packageName, data);
        }
        return data;
    }
}
