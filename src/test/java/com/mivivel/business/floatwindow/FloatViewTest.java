package com.mivivel.business.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import com.mivivel.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The bubble: a tap hides it and opens the panel; collapsing the panel shows it again. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = BaseApplication.class)
public class FloatViewTest {

    @Test
    public void tapOpensThePanelAndHideShowsTheBubbleAgain() {
        FloatView bubble = new FloatView(RuntimeEnvironment.getApplication());
        bubble.setParams(new WindowManager.LayoutParams());
        boolean[] opened = {false};
        bubble.setFloatWindowListener(() -> opened[0] = true);

        bubble.floatImageView.performClick();
        assertTrue(opened[0]);
        assertEquals(View.INVISIBLE, bubble.floatImageView.getVisibility());

        bubble.hide();
        assertEquals(View.VISIBLE, bubble.floatImageView.getVisibility());
    }
}
