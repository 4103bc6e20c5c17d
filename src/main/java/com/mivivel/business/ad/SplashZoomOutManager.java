package com.mivivel.business.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;

/**
 * Shrinks a GDT splash view into a small floating window at the bottom right of a screen, or keeps
 * it for the next screen to pick up.
 */
public class SplashZoomOutManager {
    private static final int DURATION = 300;
    private static final SplashZoomOutManager INSTANCE = new SplashZoomOutManager();

    private SplashAD splashAD;
    private View splashView;
    private View decorView;

    public interface AnimationCallback {
        void animationStart(int duration);

        void animationEnd();
    }

    public static SplashZoomOutManager getInstance() {
        return INSTANCE;
    }

    public void setSplashInfo(SplashAD splashAD, View splashView, View decorView) {
        this.splashAD = splashAD;
        this.splashView = splashView;
        this.decorView = decorView;
    }

    /**
     * Moves splash from its parent into a third-size window placed in animationContainer and
     * added to zoomOutContainer; returns that window, or null when there is no splash view.
     */
    public ViewGroup startZoomOut(View splash, ViewGroup animationContainer, ViewGroup zoomOutContainer,
                                  AnimationCallback callback) {
        if (splash == null || zoomOutContainer == null) {
            return null;
        }
        if (splash.getParent() instanceof ViewGroup) {
            ((ViewGroup) splash.getParent()).removeView(splash);
        }
        int width = Math.max(animationContainer.getWidth() / 3, 1);
        int height = Math.max(animationContainer.getHeight() / 3, 1);
        FrameLayout window = new FrameLayout(zoomOutContainer.getContext());
        window.addView(splash, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        zoomOutContainer.addView(window, new FrameLayout.LayoutParams(width, height));
        window.setX(animationContainer.getWidth() - width);
        window.setY(animationContainer.getHeight() - height);
        window.setScaleX(3f);
        window.setScaleY(3f);
        if (callback != null) {
            callback.animationStart(DURATION);
        }
        window.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.animationEnd();
                }
            }
        }).start();
        return window;
    }
}
