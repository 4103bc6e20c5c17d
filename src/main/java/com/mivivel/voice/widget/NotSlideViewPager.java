package com.mivivel.voice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose touch handling depends only on noScroll.
 */
public class NotSlideViewPager extends ViewPager {
    public NotSlideViewPager(@NonNull Context context) {
        super(context);
    }

    public NotSlideViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public boolean noScroll = false;

    /**
     * When noScroll is true the pager takes touches its pages leave unhandled. When false it
     * handles none, so it does not page by swipe either.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return false;

    }
}
