// Replacement for OkGo's base Request under its obfuscated name (library not served); com.lzy.okgo.request.base.Request does the work.
package f.x.a.k.c;

public abstract class d_2<T, R extends d_2> {
    /** retryCount */
    public abstract R r(int retryCount);
}
