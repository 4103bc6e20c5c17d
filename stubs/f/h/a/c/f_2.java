// Replacement for the obfuscated utilcode name f.h.a.c.f_2 (ColorUtils); hands on to com.blankj.utilcode.util.ColorUtils.
package f.h.a.c;

import com.blankj.utilcode.util.ColorUtils;

public final class f_2 {
    private f_2() {
    }

    /** ColorUtils.getColor(id). */
    public static int a(int id) {
        return ColorUtils.getColor(id);
    }
}
