// Replacement for the obfuscated utilcode name f.h.a.c.b0 (StringUtils); hands on to com.blankj.utilcode.util.StringUtils.
package f.h.a.c;

import com.blankj.utilcode.util.StringUtils;

public final class b0 {
    private b0() {
    }

    /** StringUtils.getString(id). */
    public static String c(int id) {
        return StringUtils.getString(id);
    }
}
