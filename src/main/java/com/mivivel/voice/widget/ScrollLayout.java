/*
 * Stacks its children top to bottom and scrolls the whole stack vertically between 0 and the first
 * child's height. onInterceptTouchEvent leaves a gesture to inner scrolling views or to horizontal
 * swipes, and claims vertical drags that pass the touch slop. onTouchEvent then follows the finger
 * through clampScrollBy and, on release, flings or snaps to one of the two ends. Animated moves
 * run on the shared Scroller, whose positions computeScroll applies frame by frame. Both touch
 * paths share lastMotionX/Y, activePointerId and isDragging, which are set from each down event.
 */
package com.mivivel.voice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

public class ScrollLayout extends ViewGroup {
    public ScrollLayout(Context context) {
        super(context);
        initScroller(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller(context);
    }
    public Scroller scroller; // 计算滚动
    public VelocityTracker velocityTracker; // 检测手势
    public float lastMotionX;
    public float lastMotionY;
    public float downY;
    public int touchSlop;
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    public int maxFlingVelocity;
    public int minFlingVelocity;
    public int maxScrollY; // 第一个子元素的高度即是最大滚动的Y距离


    public final void initScroller(Context context) {
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop(); // 系统所能识别的最小滑动距离
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity(); // 手指抬起后的最大速度
        float density = context.getResources().getDisplayMetrics().density;
        // This is 400 dp per second in pixels, for example 800 px/s at density 2.0. fling compares
        // it with velocities measured in pixels per second.
        minFlingVelocity = (int)(400 * density); // 手指抬起后的最小滚动速度
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Children get the same specs as this layout, so each can be as tall as the layout itself.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are stacked from the top padding down, and margins are not applied. With a 300
        // px first child and a 1000 px second, the second starts at y 300 and maxScrollY is 300.
        int x = getPaddingLeft();
        int y = getPaddingTop();
        // A single child gives no scroll range, which also makes canScrollAtEdge return false.
        if (getChildCount() > 1){
            maxScrollY = getChildAt(0).getMeasuredHeight();
        } else {
            maxScrollY = 0;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();
            // The right edge passed to layout is x plus the child's width, so left padding shifts
            // the child without narrowing it.
            child.layout(x, y, x + childWidth, y + childHeight);
            y += childHeight;
        }
        if (changed) {
            restoreBottomScroll();

        }
    }


    /**
     * onInterceptTouchEvent returns this flag, so once it is set the rest of the gesture comes to
     * onTouchEvent.
     */
    public boolean isDragging;
    /**
     * Set when a gesture is left to the children, either because an inner view scrolls, an edge is
     * reached or the swipe is horizontal. It lasts for the rest of that gesture and is cleared on
     * the next down.
     */
    public boolean isDragDisabled;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        int actionIndex = MotionEventCompat.getActionIndex(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastMotionX = ev.getX();
                lastMotionY = downY = ev.getY();
                if (isDragDisabled) {
                    isDragDisabled = false;
                }
                // If a fling or snap is still running, stopping it and claiming the gesture at
                // once lets the finger catch the moving content.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    isDragging = true;
                } else {
                    isDragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    return true;
                }
                if (!isDragDisabled) {
                    final int pointerIndex = getActivePointerIndex(ev, activePointerId);
                    final float x = MotionEventCompat.getX(ev, pointerIndex);
                    final float xDiff = x - lastMotionX;
                    final float xDiffAbs = Math.abs(xDiff);
                    final float y = MotionEventCompat.getY(ev, pointerIndex);
                    final float yDiff = y - lastMotionY;
                    final float yDiffAbs = Math.abs(yDiff);
                    final int yDiffInt = (int) yDiff;
                    // yDiff is positive when the finger moves down. The move is tested first
                    // against the children and this layout's ends, then for being mostly
                    // horizontal, and only then as a vertical drag for this layout.
                    if (yDiff != 0 && (canScrollAtEdge(yDiffInt)
                            || canScrollChild(this, false, yDiffInt, (int) x, (int) y))) {
                        lastMotionX = x;
                        lastMotionY = y;
                        isDragDisabled = true;
                    }
                    else
                    if (xDiffAbs > touchSlop && 0.5f * xDiffAbs > yDiffAbs) {
                        isDragDisabled = true;
                    }
                    else
                    if (yDiffAbs > touchSlop) {
                        isDragging = true;
                        setParentDisallowIntercept(true);
                        if (yDiff > 0){
                            // The reference moves to the slop edge, so the first scroll step
                            // leaves out the slop. A down at 100 with slop 16 and the finger at
                            // 130 gives lastMotionY 116, and the first step is 14 px instead of a
                            // 30 px jump.
                            lastMotionY = downY + touchSlop;
                        } else {
                            lastMotionY = downY - touchSlop;
                        }
                        lastMotionX = x;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, actionIndex);
                lastMotionX = MotionEventCompat.getX(ev, actionIndex);
                lastMotionY = MotionEventCompat.getY(ev, actionIndex);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;
            // Intercept sees the up only while no drag has been claimed, and snapToPage then
            // settles any in-between offset to the nearer end.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                recycleVelocityTracker();
                snapToPage(getScrollY());
                break;
        }
        return isDragging;
    }
    /**
     * Walks children from last to first and moves the point into each child's coordinates, adding
     * the parent's scroll and subtracting the child's left and top, then recurses. checkV is false
     * for the root, so this layout never counts itself. -dy is passed because a downward finger
     * move scrolls content toward its top.
     */
    public boolean canScrollChild(View v, boolean checkV, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScrollChild(child, true, dy,
                        x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && ViewCompat.canScrollVertically(v, -dy);
    }
    /**
     * At scroll 0 a downward finger move, and at maxScrollY an upward one, cannot move this layout
     * any further, so those moves are handed to the children.
     */
    public boolean canScrollAtEdge(int dy) {
        if (maxScrollY == 0) {
            return false;
        }
        if (getScrollY() == 0) {
            // 禁用下拉
            return dy > 0;
        }
        if (getScrollY() == maxScrollY) {
            // 禁用上拉
            return dy < 0;
        }
        return false;
    }
    public final void setParentDisallowIntercept(boolean disallowIntercept) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Always returns true, so the gesture keeps coming here once this view handles the down. Every
     * event, the down included, goes to the velocity tracker first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackVelocity(event);
        final int actionIndex = MotionEventCompat.getActionIndex(event);
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                lastMotionX = event.getX();
                lastMotionY = downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = getActivePointerIndex(event, activePointerId);
                final float x = MotionEventCompat.getX(event, pointerIndex);
                final float y = MotionEventCompat.getY(event, pointerIndex);
                final float yDiff = y - lastMotionY;
                final float ydiffAbs = Math.abs(yDiff);
                // A gesture can arrive here unclaimed, for example when no child took the down, so
                // the same slop test starts the drag.
                if (!isDragging) {
                    if (ydiffAbs > touchSlop) {
                        isDragging = true;
                        setParentDisallowIntercept(true);
                        if (yDiff > 0){
                            lastMotionY = downY + touchSlop;
                        } else {
                            lastMotionY = downY - touchSlop;
                        }
                        lastMotionX = x;
                    }
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (isDragging) {
                    int yDiffInt = (int) yDiff;
                    // The finger delta scrolls with the opposite sign: at scroll 200, a 30 px
                    // downward move gives scrollBy(0, -30) and scroll 170.
                    if (clampScrollBy(yDiffInt)){
                        scrollBy(0, -yDiffInt);
                    }
                    // Updated even when the move was blocked, so the blocked distance is not
                    // applied on a later move.
                    lastMotionY = y;
                    lastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastMotionY = MotionEventCompat.getY(event, actionIndex);
                activePointerId = MotionEventCompat.getPointerId(event, actionIndex);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                // onPointerUp may have switched fingers, and reading the new finger's y keeps the
                // next delta from jumping.
                final int activeIndex = getActivePointerIndex(event, activePointerId);
                lastMotionY = MotionEventCompat.getY(event, activeIndex);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // trackVelocity at the top of this method guarantees the tracker exists here. The
                // velocity is in px/s and capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float initialVelocityY = velocityTracker.getYVelocity();
                fling(initialVelocityY);
                recycleVelocityTracker();
                break;
        }
        return true;
    }
    public final int getActivePointerIndex(MotionEvent event, int pointerId) {
        int index = MotionEventCompat.findPointerIndex(event, pointerId);
        // An unknown id, such as INVALID_POINTER_ID after an up, falls back to the first pointer.
        if (index == -1) {
            index = 0;
        }
        return index;
    }
    public final void onPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        // 2个或更多手指头的情况下，手指离开后重置的相关参数
        if (pointerId == activePointerId) {
            // 选取不一样的手指传感器
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            lastMotionX = MotionEventCompat.getX(ev, newPointerIndex);
            lastMotionY = MotionEventCompat.getY(ev, newPointerIndex);
        }
    }
    /**
     * A fast release finishes at the end the finger moved toward, and a slow one goes through
     * snapToPage. At density 2.0, with scroll 150, maxScrollY 300 and -1200 px/s, the check 1200 >
     * 800 passes and it scrolls 150 px to 300. A fast move toward an end that is already reached
     * does nothing.
     */
    public final void fling(float velocityY) {
        int y = getScrollY();
        if (Math.abs(velocityY) > minFlingVelocity) {
            // 向下拖拽对应(大于0)向上滚动，向上拖拽对应(小于0)向下滚动
            if (velocityY > 0) {
                if (y > 0) {
                    scroller.startScroll(0, y, 0, 0 - y, computeScrollDuration(y, velocityY));
                    invalidate(); //调用invalidate和computeScroll()刷新界面，更新数据
                }
            } else {
                if (y < maxScrollY) {
                    scroller.startScroll(0, y, 0, maxScrollY - y, computeScrollDuration(maxScrollY - y, velocityY));
                    invalidate();
                }
            }
        } else {
            snapToPage(y);
        }
    }

    public final void snapToPage(int y) {
        if (y == 0 || y == maxScrollY) {
            return;
        }
        // With maxScrollY 300 the split is 150: scroll 150 goes to the bottom and 149 goes to the
        // top.
        if (y >= maxScrollY / 2) { // 超过最大高度的一半就自动滚动到底部
            scroller.startScroll(0, y, 0, maxScrollY - y, computeScrollDuration(maxScrollY - y, 0));
        } else { // 否则自动滚动到顶部
            scroller.startScroll(0, y, 0, 0 - y, computeScrollDuration(y, 0));
        }
        invalidate();
    }
    /**
     * Distance is taken as absolute and measured against this view's height.
     */
    public final int computeScrollDuration(int distance, float velocityY) {
        int duration;
        final int height = getHeight();
        final int halfHeight = height / 2;
        // ratio在0-1之间变化
        final float distanceRatio = Math.min(1.f, 1.f * Math.abs(distance) / height);
        final float influence = distanceInfluence(distanceRatio);
        final float distance2 = halfHeight + halfHeight * influence;
        // 根据距离算出来的速度和滚动的时间成反比，所以得到的时间要乘以4(扩大4倍的时间)，这样滚动的时间能体现的更明显
        final float velocity = Math.abs(velocityY);
        // In a 1000 px view, distance 300 with no velocity gives (0.3 + 1) * 200 = 260 ms. At 2000
        // px/s, influence is about -0.094 and distance2 about 453, so 4 * round(226.5) gives 904,
        // which is capped to 600.
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance2 / velocity));
        } else {
            final float pageDelta = (float) Math.abs(distance) / height;
            duration = (int) ((pageDelta + 1) * 200); // 以200为基数
        }
        return Math.min(duration, 600); // 一般情况都加上上限，省的滚动时间过长
    }
    /**
     * Maps 0..1 onto sin((dis - 0.5) * 0.15π), which runs from about -0.233 to 0.233.
     */
    public final float distanceInfluence(float dis) {
        float f = (float) (dis - 0.5f);
        f *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f);
    }
    /**
     * 修改上下滚动的边界，在上滚到最高的时候(最顶层显示出来)，不允许再上拉了，而在内容区域都显示出来了，不允许再下滚动
     */
    public final boolean clampScrollBy(int y) {
        // y is the finger delta, so y > 0 lowers the scroll. A step that would cross an end jumps
        // to that end and returns false, so the caller skips scrollBy. At scroll 20 a 30 px
        // downward move lands at 0, and with maxScrollY 300, scroll 290 and y -20 it lands at 300.
        int currentY = getScrollY();
        if (y > 0) { // up 上滑距离小于0，滚动条下移动这不予理会，只处理滚动到显示出子元素的情况，即向上滚动
            if (currentY <= 0) { // 最顶层，不允许下拉
                return false;
            }
            if (y - currentY > 0) { // 已经显示出顶层内容，再下拉直接又跳回到最顶层
                scrollTo(0, 0);
                return false;
            }
        } else { // (down) 向下滚动
            if (currentY >= maxScrollY) { // 第二层到了最底部，不允许再上拉
                return false;
            }
            if (currentY - y > maxScrollY) { // 已经显示出第二层(拉到了最底部)，在上拉向上，直接将第二层滚动到最底部
                scrollTo(0, maxScrollY);
                return false;
            }
        }
        return true;
    }
    public final void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }
    public final void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    @Override
    public void computeScroll() {
        // Runs while drawing, and each step posts another invalidate until the Scroller finishes.
        // This is how the startScroll calls take effect.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public boolean isScrolledDown() {
        return getScrollY() > 0;
    }

    public int getScrollHeight() {
        return maxScrollY;
    }


    /**
     * Uses the no-velocity duration, so scroll 300 in a 1000 px view takes 260 ms.
     */
    public void scrollToTop() {
        int y = getScrollY();
        if (y == 0) {
            return;
        }
        int duration = computeScrollDuration(y, 0); // 设置速度为0的时候是居中滚动
        scroller.startScroll(0, y, 0, 0 - y, duration);
        invalidate();
    }
    public final void restoreBottomScroll() {
        // 布局尺寸变化时，如果是处于最底层，需要特殊处理下
        if (isScrolledDown()) {
            // Any partial offset is also pushed to the bottom, using maxScrollY as just recomputed
            // in onLayout.
            scrollTo(0, maxScrollY);
        }
    }

    /**
     * 滚动到底部底部
     *
     */
    public void scrollToBottom() {
        int y = getScrollY();
        if (y == maxScrollY) {
            return;
        }
        int duration = computeScrollDuration(maxScrollY - y, 0); // 设置速度为0的时候是居中滚动
        scroller.startScroll(0, y, 0, maxScrollY - y, duration);
        invalidate();
    }
    public interface OnScrollChangeListener {

        void onScrollPositionChanged(ScrollLayout who, int l, int t, int oldl, int oldt);
    }

    /**
     * 滚动监听器
     */
    public OnScrollChangeListener scrollListener;

    /**
     * Every scroll change, each animated step from computeScroll included, is forwarded to the
     * single listener if one is set.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollPositionChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollListener = listener;
    }



}
