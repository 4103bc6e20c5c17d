// Replacement for OkGo's AbsCallback (library not served): what a request reports to; all but convertResponse run on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Throwable e = response.getException();
        if (e != null) {
            e.printStackTrace();
        }
    }

    public void onFinish() {
    }

    public void downloadProgress(Progress progress) {
    }

    /** Runs on the network thread and turns the answer into the body handed to onSuccess. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
