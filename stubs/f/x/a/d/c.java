// Replacement for OkGo's FileCallback under its obfuscated name (library not served): b onError, c onSuccess, d onStart, e downloadProgress.
package f.x.a.d;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;

public abstract class c extends FileCallback {
    public c(String destFileDir, String destFileName) {
        super(destFileDir, destFileName);
    }

    @Override
    public void onStart(Request<File, ? extends Request> request) {
        d(request);
    }

    @Override
    public void onSuccess(Response<File> response) {
        c(response);
    }

    @Override
    public void onError(Response<File> response) {
        b(response);
    }

    @Override
    public void downloadProgress(Progress progress) {
        e(progress);
    }

    public void b(f.x.a.j.d_2<File> response) {
    }

    public abstract void c(f.x.a.j.d_2<File> response);

    public void d(f.x.a.k.c.d_2<File, ? extends f.x.a.k.c.d_2> request) {
    }

    public void e(f.x.a.j.c progress) {
    }
}
