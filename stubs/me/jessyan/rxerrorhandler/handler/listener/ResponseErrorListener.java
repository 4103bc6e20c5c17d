// Replacement for RxErrorHandler's ResponseErrorListener (not served by Maven Central): told of each error a subscriber meets.
package me.jessyan.rxerrorhandler.handler.listener;

import android.content.Context;

public interface ResponseErrorListener {
    void handleResponseError(Context context, Throwable t);
}
