package com.mivivel.business.realtime.model;

import android.graphics.drawable.Drawable;

/**
 * One entry of the home launcher grid: an app of the virtual core or the add button.
 */
public interface AppData {
    Drawable getIcon();

    String getName();

    boolean isFirstOpen();

    boolean isInstalling();

    boolean isLoading();

    /**
     * A fixed entry ignores taps, long presses and delete requests; the grid's entries are not.
     */
    default boolean isFixed() {
        return false;
    }
}
