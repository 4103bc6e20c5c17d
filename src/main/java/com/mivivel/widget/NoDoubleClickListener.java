/*
 * Reports every click to Tracker, then forwards it to onNoDoubleClick only for a non-null view
 * when TextViewUtil.isFastDoubleClick() returns false.
 */
package com.mivivel.widget;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.utils.TextViewUtil;

/**
 * 防重复点击
 */

public abstract class NoDoubleClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v != null && !TextViewUtil.isFastDoubleClick()) {
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
