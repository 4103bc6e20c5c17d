// Replacement for OkGo's entry point under its obfuscated name (library not served); com.lzy.okgo.OkGo does the work.
package f.x.a;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;

import f.x.a.k.b;

public class a extends OkGo {
    private a() {
    }

    /** get(url) */
    public static GetRequest a(String url) {
        return new GetRequest<>(url);
    }

    /** post(url) */
    public static b l(String url) {
        return new b<>(url);
    }
}
