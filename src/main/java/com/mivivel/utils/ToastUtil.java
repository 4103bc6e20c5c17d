/*
 * Shows centered toasts that use the custom widget_toast_layout view, keeping one loading toast
 * and one normal toast in static fields. Each show call cancels any earlier toast of the same
 * kind, builds a new Toast around a freshly inflated view, and shows it, so only the latest
 * message of each kind stays on screen. setLoadingToast uses the utilcode ToastUtils instead when
 * SystemUtil.isOppo() returns true.
 */
package com.mivivel.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.mivivel.base.BaseApplication;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.voice.R;

/**
 * 统一显示Toast工具类
 */

public class ToastUtil {

    /**
     * The latest loading toast, replaced on every show. closeLoadingToast cancels whatever this
     * field holds.
     */
    public static Toast loadingToast;
    public static Toast normalToast;

    public static void show(String arg) {
        show(arg, Toast.LENGTH_SHORT);
    }

    public static void show(int arg) {
        show(ResourceHelper.getString(arg), Toast.LENGTH_SHORT);
    }

    public static void showLoadingToast(String arg) {
        if(loadingToast == null) {
            initLoadingToast(arg);
        } else {
            // Cancel before rebuilding because initLoadingToast overwrites the field, and the old
            // toast could no longer be dismissed after that.
            loadingToast.cancel();
            initLoadingToast(arg);
            ((TextView)loadingToast.getView().findViewById(R.id.tv_toast_text)).setText(arg);
        }
        loadingToast.show();
    }

    public static void setLoadingToast(String arg) {
        // This branch never sets loadingToast, so closeLoadingToast cannot dismiss the message it
        // shows.
        if (SystemUtil.isOppo()) {
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
            ToastUtils.make().setBgResource(R.drawable.bg_toast_shape).setTextColor(ColorUtils.getColor(R.color.colorWhite));
            ToastUtils.showLong(arg);
        } else {
            if(loadingToast == null) {
                initLoadingToast(arg);
            } else {
                loadingToast.cancel();
                initLoadingToast(arg);
                ((TextView)loadingToast.getView().findViewById(R.id.tv_toast_text)).setText(arg);
            }
            loadingToast.show();
        }
    }

    public static void closeLoadingToast() {
        // Nothing has been shown yet, so there is nothing to cancel.
        if(loadingToast == null) {
            return;
        }
        loadingToast.cancel();
    }

    /**
     * Replaces loadingToast without cancelling the previous one, so callers cancel first.
     */
    public static void initLoadingToast(String arg) {
        View view = initToastView(arg);

        loadingToast = new Toast(BaseApplication.getInstance().getBaseContext());
        loadingToast.setGravity(Gravity.CENTER, 0, 0);
        loadingToast.setView(view);
    }

    public static void initNormalToast(String arg) {
        View view = initToastView(arg);

        normalToast = new Toast(BaseApplication.getInstance().getBaseContext());
        normalToast.setGravity(Gravity.CENTER, 0, 0);
        normalToast.setView(view);
    }

    /**
     * Uses the same cancel-then-rebuild sequence as showLoadingToast, but on normalToast, so
     * loading and normal toasts do not replace each other.
     */
    public static void show(String arg, int time) {
        if(normalToast == null) {
            initNormalToast(arg);
        } else {
            normalToast.cancel();
            initNormalToast(arg);
            ((TextView)normalToast.getView().findViewById(R.id.tv_toast_text)).setText(arg);
        }
        normalToast.show();
    }

    public static View initToastView(String arg) {
        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0);
        Context context = BaseApplication.getInstance().getBaseContext();
        // Inflated with a null parent because a toast view has no container; the text is set on
        // tv_toast_text before the view is returned.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_toast_layout, null);
        ((TextView)view.findViewById(R.id.tv_toast_text)).setText(arg);

        return view;
    }
}
