/*
 * Handles taps on ClickableSpan text in a TextView, shared through a lazily created singleton. On
 * touch down or up, it converts the touch point to a character offset and finds a span there. Up
 * clicks the first span found, and down selects that span's text range. Every other event, and any
 * touch off a span, returns false, so the touch is not consumed here.
 */
package com.mivivel.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableMovementMethod extends LinkMovementMethod {
    public static ClickableMovementMethod sInstance;

    public static synchronized ClickableMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickableMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Move and cancel events skip the span lookup and return false.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // This converts view coordinates to layout coordinates: subtract padding, then add
            // scroll. Example: x 50 with left padding 10 and scrollX 0 gives layout x 40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // An empty range at the touched offset returns spans covering that character. When
            // spans overlap, only link[0] is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }
                return true;
            } else {
                // A touch outside any span clears an earlier highlight left by ACTION_DOWN.
                Selection.removeSelection(buffer);
            }
        }
        return false;
    }
}
