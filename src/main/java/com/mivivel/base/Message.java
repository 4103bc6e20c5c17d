/*
 * Carries what, code and obj from a presenter to the BaseView it was obtained for, calling its
 * handleMessage directly on the main thread or posting it to the main looper from any other
 * thread. handleMessageToTarget and getHandler are plain aliases.
 */
package com.mivivel.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * A presenter's message to its view: what happened (what), a result code and an object,
 * delivered to the view on the main thread.
 */
public class Message {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public int what;
    public int code;
    public Object obj;
    private BaseView target;

    public static Message obtain(BaseView target) {
        Message msg = new Message();
        msg.target = target;
        return msg;
    }

    public static Message getHandler(BaseView target) {
        return obtain(target);
    }

    public void handleMessageToTarget() {
        handleMessageToTargetUnrecycle();
    }

    public void handleMessageToTargetUnrecycle() {
        // A message obtained for a null view is dropped.
        if (target == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            target.handleMessage(this);
        } else {
            // A posted message runs later, so fields changed after this call are what the view
            // sees.
            MAIN.post(() -> target.handleMessage(this));
        }
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
