// Replacement for OkGo's PostRequest under its obfuscated name (library not served).
package f.x.a.k;

import f.x.a.k.c.a;

public class b<T> extends a<T, b<T>> {
    public b(String url) {
        super(url);
    }
}
