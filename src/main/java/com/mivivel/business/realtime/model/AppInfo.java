package com.mivivel.business.realtime.model;

/**
 * A package and the version it was picked at.
 */
public class AppInfo {
    public String packageName;
    public CharSequence version;
}
