// Replacement for the obfuscated utilcode name f.h.a.c.a0 (SizeUtils); hands on to com.blankj.utilcode.util.SizeUtils.
package f.h.a.c;

import com.blankj.utilcode.util.SizeUtils;

public final class a0 {
    private a0() {
    }

    /** SizeUtils.dp2px(dp). */
    public static int a(float dp) {
        return SizeUtils.dp2px(dp);
    }
}
