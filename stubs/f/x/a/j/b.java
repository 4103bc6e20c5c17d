// Replacement for OkGo's HttpParams under its obfuscated name (library not served): form fields and files of a request.
package f.x.a.j;

import java.io.File;
import java.util.LinkedHashMap;

public class b {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, File> fileParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParamsMap.put(key, value);
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, File file) {
        if (key != null && file != null) {
            fileParamsMap.put(key, file);
        }
    }

    public void put(b other) {
        urlParamsMap.putAll(other.urlParamsMap);
        fileParamsMap.putAll(other.fileParamsMap);
    }

    public void c(String key, int value) {
        put(key, value);
    }

    public void d(String key, File file) {
        put(key, file);
    }

    public void h(String key, String value) {
        put(key, value);
    }
}
