/*
 * Provides a rapid-click guard keyed by call site, plus an expand/collapse toggle for long
 * TextView text. The truncation listener waits for a TextView to lay out. If the text runs past
 * five lines, it shows a cut copy ending in "..." with a clickable 查看全部 label. setCollapsedText
 * and setExpandableText then swap the view between the cut copy and the full text, each installing
 * a span whose click calls the other.
 */
package app.service;

import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivivel.widget.ClickableMovementMethod;

import java.util.HashMap;
import java.util.Map;

public class ClickUtils {
    /**
     * Maps a call site, file name plus line number, to that site's last click time in ms; shared
     * by every caller and cleared completely once it holds more than 1000 entries.
     */
    public static Map<String, Long> lastClickTimes = new HashMap<String, Long>();
    //判断是否连续点击
    public static boolean isRapidClick(){
        long lastClickTime = 0;
        long currentTime = System.currentTimeMillis();
        int key_size = 1000;

        if (lastClickTimes.size() > key_size) {
            lastClickTimes.clear();
        }
        // Frame 0 is isRapidClick itself, so frame 1 is its caller; each distinct calling line
        // keeps its own timer, so separate guarded buttons never block each other.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        StackTraceElement cla = stackTrace[1];
        String sb = cla.getFileName() + cla.getLineNumber();
        if (lastClickTimes.get(sb) != null) {
            lastClickTime = (long) lastClickTimes.get(sb);
        }
        // The time is recorded even when the click counts as rapid, so taps every 400 ms keep
        // returning true.
        lastClickTimes.put(sb, currentTime);
        long timeSpan = currentTime - lastClickTime;
        // A first call has lastClickTime 0, so the span equals the epoch time and the result is
        // false; calls at 1000 and 1300 ms give 300 and true; a span of 0 in the same millisecond
        // gives false.
        return 0 < timeSpan && timeSpan < 500;
    }
    // 对指定的TextView设置展开、收起功能
    public static void setExpandableText(TextView textView, final CharSequence text, final String originalText) {
        final String labelledText = originalText + "\n收起";
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(labelledText);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                setCollapsedText(textView, text, originalText);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#53B0FF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };

        // The last two characters are exactly the appended 收起 label, so only the label is
        // clickable; clicking it collapses back to text while carrying originalText for the next
        // expand.
        spannableBuilder.setSpan(clickableSpan, spannableBuilder.length() - 2, spannableBuilder.length(),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableBuilder);
        textView.setMovementMethod(ClickableMovementMethod.getInstance());

    }

    // 监听TextView是否发生文本折叠处理
    public static ViewTreeObserver.OnGlobalLayoutListener createTruncationListener(
        TextView hintText, String text) {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The layout is null until the view has been measured; returning without removing
                // the listener lets it retry on the next layout pass.
                Layout layout = hintText.getLayout();
                if (layout == null) {
                    return;
                }
                int lineCount = layout.getLineCount();

                int maxLineCount = 5;
                // Text that already fits and is fully shown is set as-is; when there are five
                // lines or fewer but the displayed length differs from text, nothing is set and
                // the listener only removes itself.
                if (text == null || ((lineCount <= maxLineCount) && (hintText.length() == text.length()))) {
                    hintText.setText(text);
                } else {
                    if (lineCount > maxLineCount) { // 设置隐藏部分
                        // getLineEnd(4) is the offset just past the fifth line; one character less
                        // is kept and "..." appended, e.g. a fifth line ending at 120 yields the
                        // first 119 characters plus "...".
                        int end = layout.getLineEnd(4);
                        
                        // Guards subSequence when the measured layout is longer than text; the
                        // listener stays attached in this case.
                        if (text.length() < end - 1) {
                            return;
                        }

                        String substring = text.subSequence(0, end - 1).toString();
                        String displayText = substring + "...";
                        setCollapsedText(hintText, displayText, text);

                    }

                }

                // Removing the listener after one pass stops the setText calls above, which
                // trigger new layouts, from re-running this logic.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    hintText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    hintText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        };
        return layoutListener;
    }

    // 对指定的TextView设置折叠文本，增加查看全部处理
    public static void setCollapsedText(TextView textView, final CharSequence text, final String originalText) {
        final String labelledText = text + "\n查看全部";
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(labelledText);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                setExpandableText(textView, text, originalText);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#53B0FF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };

        // The last four characters are the appended 查看全部 label; clicking it shows originalText in
        // expanded form.
        spannableBuilder.setSpan(clickableSpan, spannableBuilder.length() - 4, spannableBuilder.length(),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableBuilder);
        textView.setMovementMethod(ClickableMovementMethod.getInstance());
    }
}
