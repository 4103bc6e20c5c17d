package com.mivivel.business.realtime.model;

/**
 * An APK to install into the virtual core: its package, path and install options.
 */
public class AppInfoLite {
    public String packageName;
    public String path;
    public boolean fastOpen;
    public boolean disableMultiVersion;

    public AppInfoLite(String packageName, String path, boolean fastOpen, boolean disableMultiVersion) {
        this.packageName = packageName;
        this.path = path;
        this.fastOpen = fastOpen;
        this.disableMultiVersion = disableMultiVersion;
    }
}
