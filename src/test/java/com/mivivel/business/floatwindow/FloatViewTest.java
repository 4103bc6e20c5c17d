/*
 * Checks the floating bubble in a Robolectric app: a click on its image reports to the listener
 * and hides the image until hide() shows it again, and a drag moves the window's layout params
 * without reporting a click.
 */
package com.mivivel.business.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mivivel.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The bubble: a tap hides it and opens the panel; collapsing the panel shows it again. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class FloatViewTest {

    @Test
    public void tapOpensThePanelAndHideShowsTheBubbleAgain() {
        FloatView bubble = new FloatView(RuntimeEnvironment.getApplication());
        bubble.setParams(new WindowManager.LayoutParams());
        // A one-element array, because the lambda may capture only effectively final locals;
        // opened[0] records whether the listener fired.
        boolean[] opened = {false};
        bubble.setFloatWindowListener(() -> opened[0] = true);

        // performClick runs the click listener at once, so the listener flag and the visibility
        // can be checked on the next lines.
        bubble.floatImageView.performClick();
        assertTrue(opened[0]);
        assertEquals(View.INVISIBLE, bubble.floatImageView.getVisibility());

        // hide() is the collapse path; it brings the image back to VISIBLE.
        bubble.hide();
        assertEquals(View.VISIBLE, bubble.floatImageView.getVisibility());
    }

    /** Dragging the bubble moves its window and opens nothing. */
    @Test
    public void dragMovesTheBubbleWithoutOpeningThePanel() {
        FloatView bubble = new FloatView(RuntimeEnvironment.getApplication());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        bubble.setParams(params);
        ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE)).addView(bubble, params);
        boolean[] opened = {false};
        bubble.setFloatWindowListener(() -> opened[0] = true);

        // Measuring and laying out gives the bubble a 100 by 100 size, so the dispatched touches
        // land inside a view with real bounds.
        bubble.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bubble.layout(0, 0, 100, 100);

        // The window follows the finger, so the touch stays at 5,5 in the image.
        View image = bubble.floatImageView;
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 5, 5));
        image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 200, 300));
        image.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 200, 300));
        // Runs any work the touch handling posted to the main looper before the asserts.
        ShadowLooper.idleMainLooper();

        // 195 is the raw X of 200 less the touch's 5 inside the image: the window's corner stays 5
        // pixels left of the finger.
        assertEquals(195, params.x);
        assertFalse(opened[0]);
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    private static MotionEvent touch(long down, int action, float rawX, float rawY) {
        // The event's coordinates start as rawX and rawY; setLocation then moves only the
        // view-local position to 5,5, as if the window had followed the finger.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        event.setLocation(5, 5);
        return event;
    }
}
