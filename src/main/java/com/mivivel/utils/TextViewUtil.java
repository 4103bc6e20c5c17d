/*
 * Collapses long TextView text to five lines with a clickable label that expands it, and detects
 * repeated clicks from the same call site. getListener waits for a layout pass to measure the
 * text, then hands the cut text to openFun. openFun and closeFun each install a ClickableSpan
 * whose click calls the other, so the two switch back and forth between collapsed and full text.
 * isFastDoubleClick keeps per-call-site timestamps in the shared records map.
 */
package com.mivivel.utils;

import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivivel.widget.ClickableMovementMethod;

import java.util.HashMap;
import java.util.Map;

public class TextViewUtil {
    /**
     * Last click time in milliseconds per call site, keyed by source file name plus line number.
     */
    public static Map<String, Long> records = new HashMap<>();

    /**
     * @title 展开全部
     */
    public static void openFun(TextView tv, CharSequence ellipsizeStr, String desc) {
        String returnStr = "\n查看全部";
        SpannableStringBuilder returnSpannable = new SpannableStringBuilder(ellipsizeStr + returnStr);
        ClickableSpan closeClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                closeFun(tv, ellipsizeStr, desc);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#53B0FF"));    //设置文字颜色
                ds.setUnderlineText(false);      //去掉下划线
                ds.clearShadowLayer();
            }
        };
        // The span covers the last four characters, the label after the newline, so only the label
        // is clickable; for example, 20 characters of text plus the five-character suffix give a
        // span from 21 to 25.
        returnSpannable.setSpan(closeClickableSpan, returnSpannable.length() - 4, returnSpannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(returnSpannable);
        // Spans receive clicks only with a movement method that handles them, so one is set
        // alongside the new text.
        tv.setMovementMethod(ClickableMovementMethod.getInstance());
    }

    /**
     * @title 收起全部
     */
    public static void closeFun(TextView tv, CharSequence ellipsizeStr, String desc) {
        String returnStr = "\n收起";
        SpannableStringBuilder returnSpannable = new SpannableStringBuilder(desc + returnStr);
        ClickableSpan closeClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openFun(tv, ellipsizeStr, desc);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#53B0FF"));    //设置文字颜色
                ds.setUnderlineText(false);      //去掉下划线
                ds.clearShadowLayer();
            }
        };
        // Here the span covers the two-character label after the newline.
        returnSpannable.setSpan(closeClickableSpan, returnSpannable.length() - 2, returnSpannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(returnSpannable);
        tv.setMovementMethod(ClickableMovementMethod.getInstance());
    }

    public static ViewTreeObserver.OnGlobalLayoutListener getListener(TextView tv, String desc) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The layout is null until the view has been measured; returning early keeps the
                // listener registered for the next pass.
                Layout layout = tv.getLayout();
                if (layout == null) {
                    return;
                }
                int lineCount = layout.getLineCount();
                // Text of at most five lines whose length already equals desc is shown as it is; a
                // null desc is also set directly.
                if (desc == null || (lineCount <= 5 && tv.length() == desc.length())) {
                    tv.setText(desc);
                } else if (lineCount > 5) {
                    // If desc is shorter than the fifth line's end, the cut below would run past
                    // it, so the method returns without collapsing and stays registered.
                    if (desc.length() < (layout.getLineEnd(4) - 1)) {
                        return;
                    }
                    // getLineEnd(4) is the end offset of the fifth line; if it is 120, the
                    // collapsed text is the first 119 characters of desc plus "...".
                    String ellipsizeStr = desc.subSequence(0, layout.getLineEnd(4) - 1) + "...";
                    openFun(tv, ellipsizeStr, desc);
                }
                // The listener removes itself after handling one layout, so later layouts do not
                // reset the text; removeOnGlobalLayoutListener exists from API 16, and the older
                // name is used below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        };
    }

    public static boolean isFastDoubleClick() {
        // Clearing everything once there are more than 1000 entries bounds memory, at the cost of
        // forgetting all earlier clicks.
        if (records.size() > 1000) records.clear();
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        // stacks[1] is the frame of the method that called isFastDoubleClick, so each calling line
        // gets its own timer.
        StackTraceElement e = stacks[1];
        String key = e.getFileName() + e.getLineNumber();

        Long lastClick = records.get(key);
        long currentTimeMillis = System.currentTimeMillis();
        records.put(key, currentTimeMillis);
        if (lastClick == null) lastClick = 0L;
        // True only when the same call site was hit less than 500 ms ago; the first call compares
        // against 0 and gives false. The time is stored even when true is returned, so calls at t,
        // t+300 and t+600 give false, true, true.
        return 0 < currentTimeMillis - lastClick && currentTimeMillis - lastClick < 500;
    }
}
