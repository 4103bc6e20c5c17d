package com.mivivel.business.applicationinfo;

import android.graphics.drawable.Drawable;

/**
 * One app the user can send voices to: its package, its label and its icon. The added list is
 * kept as JSON without the icon, ordered by serial.
 */
public class ApplicationListItem {
    public String packageName;
    public String name;
    public transient Drawable icon;
    public int serial;

    public ApplicationListItem(String packageName, String name, Drawable icon) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
