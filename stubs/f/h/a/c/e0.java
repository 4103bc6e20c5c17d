// Replacement for the obfuscated utilcode name f.h.a.c.e0 (TimeUtils); hands on to com.blankj.utilcode.util.TimeUtils.
package f.h.a.c;

import com.blankj.utilcode.util.TimeUtils;

public final class e0 {
    private e0() {
    }

    /** TimeUtils.getNowString(). */
    public static String d() {
        return TimeUtils.getNowString();
    }

    /** TimeUtils.getString(time, timeSpan, unit). */
    public static String f(String time, long timeSpan, int unit) {
        return TimeUtils.getString(time, timeSpan, unit);
    }
}
