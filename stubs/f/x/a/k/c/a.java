// Replacement for OkGo's BodyRequest under its obfuscated name (library not served); com.lzy.okgo.request.base.BodyRequest does the work.
package f.x.a.k.c;

import com.lzy.okgo.request.base.BodyRequest;

import okhttp3.MediaType;

public abstract class a<T, R extends a> extends BodyRequest<T, R> {
    protected a(String url) {
        super(url, "POST");
    }

    /** upString */
    public R v(String content, MediaType mediaType) {
        return upString(content, mediaType);
    }
}
