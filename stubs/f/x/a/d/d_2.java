// Replacement for OkGo's StringCallback under its obfuscated name (library not served): c is onSuccess.
package f.x.a.d;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public abstract class d_2 extends StringCallback {
    @Override
    public void onSuccess(Response<String> response) {
        c(response);
    }

    public abstract void c(f.x.a.j.d_2<String> response);
}
