// Replacement for the obfuscated utilcode name f.h.a.c.q_2 (LogUtils); hands on to com.blankj.utilcode.util.LogUtils.
package f.h.a.c;

import com.blankj.utilcode.util.LogUtils;

public final class q_2 {
    private q_2() {
    }

    /** LogUtils.e(contents). */
    public static void k(Object... contents) {
        LogUtils.e(contents);
    }
}
