package com.mivivel.business.realtime.view;

/**
 * 添加动画的view的基类
 */

public interface ShimmerViewBase {

    /**
     * 设置动画回调
     *
     * @param callback The callback that will be used to setup the animation
     */
    void setAnimationSetupCallback(ShimmerViewHelper.AnimationSetupCallback callback);
}
