/*
 * WebView subclass in which every constructor passes the incoming context through wrapContext
 * before the superclass receives it. Views created in code and views inflated from layouts
 * therefore get the same context handling.
 */
package com.mivivel.voice.common.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class FixedContextWebView extends WebView {

    public FixedContextWebView(Context context) {
        super(wrapContext(context));
    }

    public FixedContextWebView(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
    }

    public FixedContextWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContext(context), attrs, defStyleAttr);
    }

    public FixedContextWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(wrapContext(context), attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Static so it can run inside the super(...) argument before the instance exists. From API
     * level 23 upward, the caller's context is passed through untouched.
     */
    public static Context wrapContext(Context context) {
        if (Build.VERSION.SDK_INT < 23) { //23以下使用新配置创建的上下文
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
