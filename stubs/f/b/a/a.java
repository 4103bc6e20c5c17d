// Replacement for the obfuscated fastjson name f.b.a.a (com.alibaba.fastjson.JSON); hands on to fastjson.
package f.b.a;

import com.alibaba.fastjson.JSON;

import java.util.List;

public final class a {
    private a() {
    }

    /** JSON.parseArray(text, clazz). */
    public static <T> List<T> e(String text, Class<T> clazz) {
        return JSON.parseArray(text, clazz);
    }

    /** JSON.parseObject(text, clazz). */
    public static <T> T h(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    /** JSON.toJSONString(object). */
    public static String n(Object object) {
        return JSON.toJSONString(object);
    }
}
