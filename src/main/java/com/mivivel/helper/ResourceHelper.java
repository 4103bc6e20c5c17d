/*
 * Static shortcuts for reading strings, inflating layouts and converting dp to pixels, resolved
 * through the BaseApplication instance or a passed Context.
 */
package com.mivivel.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivivel.base.BaseApplication;

public class ResourceHelper {

    /**
     * 获取String资源
     * @param resId
     *            资源Id
     * @return 返回一个String
     */
    public static String getString(int resId) {
        return BaseApplication.getInstance().getString(resId);
    }

    /**
     * 根据资源id加载view资源
     *
     * @param id 布局id
     */
    public static final View loadLayout(Context context, int id) {
        // Passes no parent, so the returned view is the layout root itself and is not attached
        // anywhere.
        return loadLayout(context, id, null);
    }

    /**
     * 根据资源id加载view
     *
     * @param id          布局资源id
     * @param layoutflags 父视图
     */
    public static final View loadLayout(Context context, int id,
                                        ViewGroup layoutflags) {
        // Attaches the inflated view only when a parent is given; without one the view is returned
        // unattached.
        return loadLayout(context, id, layoutflags,
                (null != layoutflags) ? true : false);
    }

    /**
     * 根据资源id加载view
     *
     * @param layoutid   布局资源id
     * @param parent     父视图
     * @param attachFlag 是否直接添加到父视图
     */
    public static final View loadLayout(Context context, int layoutid,
                                        ViewGroup parent, boolean attachFlag) {
        return LayoutInflater.from(context).inflate(layoutid, parent,
                attachFlag);
    }

    /*
     * 按比例将dp转换成px
     */
    public static int Dp2Px(float dp) {
        final float scale = BaseApplication.getInstance().getResources()
                .getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel; for example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }
}
