// Replacement for the obfuscated utilcode name f.h.a.c.k_2 (GsonUtils); hands on to com.blankj.utilcode.util.GsonUtils.
package f.h.a.c;

import com.blankj.utilcode.util.GsonUtils;

public final class k_2 {
    private k_2() {
    }

    /** GsonUtils.toJson(object). */
    public static String g(Object object) {
        return GsonUtils.toJson(object);
    }

    /** GsonUtils.fromJson(json, type). */
    public static <T> T c(String json, Class<T> type) {
        return GsonUtils.fromJson(json, type);
    }
}
