/*
 * Shows a floating window holding one image: tapping it hides the image and tells a listener, and
 * dragging it moves the whole window. Call setParams and setFloatWindowListener before touches
 * arrive, because moves write into those params and clicks call the listener directly. ACTION_DOWN
 * stores where the finger sits inside the image and on screen. ACTION_MOVE stores the new screen
 * point and calls updateLayoutPosition, which subtracts the inner offset so the grabbed point
 * follows the finger. hide brings the image back after a tap has hidden it.
 */
package com.mivivel.business.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.mivivel.voice.R;
import com.bytedance.applog.tracker.Tracker;

/**
 * 悬浮窗的view，在这里实现
 * 点击事件与移动事件
 */
public class FloatView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    // 事件监听接口
    public FloatWindowListener floatWindowListener;

    // 悬浮窗上的 Image
    public ImageView floatImageView;

    /**
     * 用于控制拖动悬浮窗之后显示的位置。
     */
    public float touchOffsetX;
    /**
     * 用于控制拖动悬浮窗之后的位置。
     */
    public float touchOffsetY;
    /**
     * 用于更新悬浮窗位置。
     */
    public float rawX;
    /**
     * 用于更新悬浮窗位置。
     */
    public float rawY;
    /**
     * 记录手指按下时在屏幕上的横坐标值
     */
    public float downRawX;
    /**
     * 记录手指按下时在屏幕上的纵坐标值
     */
    public float downRawY;


    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    /**
     * When true, onTouch returns true for every event and records nothing, so the window cannot be
     * dragged and the image's own click handling never sees the touch.
     */
    public boolean touchLocked = false;

    public FloatView(Context context) {
        super(context);
        initView(context);
    }

    public FloatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor runs this. The layout is inflated with a null root and then added as the
     * only child. Both listeners go on the image, not on this layout, so only touches on the image
     * drag the window or count as a tap.
     */
    public final void initView(Context context) {
        // Kept so updateLayoutPosition can move this view through updateViewLayout.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        View v = View.inflate(context, R.layout.view_float_window, null);


        floatImageView = v.findViewById(R.id.ib_float_main_image_button);
        floatImageView.setOnClickListener(this);
        floatImageView.setOnTouchListener(this);

        addView(v);
    }

    public void setIsShowing(boolean isShowing) {
    }

    public void hide() {
        // Undoes the INVISIBLE set in onClick; INVISIBLE, unlike GONE, keeps the image's space, so
        // the window size does not change while it is hidden.
        floatImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        // The image is the only view given this listener, so its id is the only case that can
        // occur.
        switch (view.getId()) {
            case R.id.ib_float_main_image_button:
                // 隐藏图标
                floatImageView.setVisibility(INVISIBLE);
                // Called after the image is hidden, so the listener sees the window with its image
                // already invisible.
                floatWindowListener.onFloatViewClicked();
                break;
            default:
                break;
        }
    }

    public void setParams(WindowManager.LayoutParams mParams) {
        // The object is stored by reference and changed on every move: updateLayoutPosition writes
        // x and y into it and hands it back to the WindowManager.
        this.layoutParams = mParams;
    }

    /**
     * 更新布局
     */
    public final void updateLayoutPosition() {
        // Example: the finger goes down 20,30 inside the image and moves to screen 500,800, so the
        // window origin becomes 480,770. The cast drops fractions.
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void setFloatWindowListener(FloatWindowListener floatWindowListener) {
        this.floatWindowListener = floatWindowListener;
    }

    /**
     * 对 Image 的 滑动事件监听
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (touchLocked) {
            return true;
        }
        switch (motionEvent.getAction()) {
            // ACTION_DOWN, MOVE and UP fire in that order for one gesture, so the offsets and down
            // point are always from the current press.
            case MotionEvent.ACTION_DOWN:
                // 手指按下时记录必要数据
                touchOffsetX = motionEvent.getX();
                touchOffsetY = motionEvent.getY();

                downRawX = motionEvent.getRawX();
                downRawY = motionEvent.getRawY();

                // Seeding the current point with the down point means a press without movement
                // measures zero distance at ACTION_UP.
                rawX = motionEvent.getRawX();
                rawY = motionEvent.getRawY();
                // Returning false lets the image's own touch handling see the press, which a click
                // needs.
                return false;
            case MotionEvent.ACTION_MOVE:
                rawX = motionEvent.getRawX();
                rawY = motionEvent.getRawY();
                updateLayoutPosition();
                break;
            case MotionEvent.ACTION_UP:
                // 手指抬起时比较移动距离与系统触摸阈值
                float xv = Math.abs(downRawX - rawX);
                float xvDpi = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (xv <= xvDpi) {
                    float yv = Math.abs(downRawY - rawY);
                    float yvDpi = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    // 超过阈值视为拖动：消费抬起事件，不触发点击
                    if (yv < yvDpi) {
                    } else if (yv == yvDpi) {
                    } else {
                        view.setPressed(false);
                        return true;
                    }
                } else {
                    view.setPressed(false);
                    return true;
                }
                break;
            default:
                break;
        }
        // Returning false for move and for an up without dragging passes the event on to the image,
        // so it still gets the ACTION_UP that finishes a click.
        return false;
    }

    //悬浮窗回调接口
    public interface FloatWindowListener {
        void onFloatViewClicked();
    }
}
