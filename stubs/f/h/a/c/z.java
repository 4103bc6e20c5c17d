// Replacement for the obfuscated utilcode name f.h.a.c.z (ScreenUtils); hands on to com.blankj.utilcode.util.ScreenUtils.
package f.h.a.c;

import com.blankj.utilcode.util.ScreenUtils;

public final class z {
    private z() {
    }

    /** ScreenUtils.getScreenHeight(). */
    public static int c() {
        return ScreenUtils.getScreenHeight();
    }

    /** ScreenUtils.getScreenWidth(). */
    public static int d() {
        return ScreenUtils.getScreenWidth();
    }
}
