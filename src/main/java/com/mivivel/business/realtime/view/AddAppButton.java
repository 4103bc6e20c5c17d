/*
 * Placeholder AppData entry for an add action, with a fixed label meaning "add" and a bundled icon
 * loaded in the constructor. All three status flags are always false, so a list can show it
 * alongside real apps.
 */
package com.mivivel.business.realtime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mivivel.business.realtime.model.AppData;
import com.mivivel.voice.R;

/**
 * 添加按钮
 */

public class AddAppButton implements AppData {
    public Drawable icon;
    public String name = "添加";

    public AddAppButton(Context context) {
        icon = context.getResources().getDrawable(R.drawable.ic_add_app);
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isFirstOpen() {
        return false;
    }

    @Override
    public boolean isInstalling() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }
}
