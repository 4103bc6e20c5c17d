package com.mivivel.dialog;

import android.graphics.drawable.Drawable;

/**
 * Told which app the share picker chose (package and icon), or null for both when it closes
 * without a choice.
 */
public interface SettingListener {
    void onSettingIcon(String packageName, Drawable drawable);
}
