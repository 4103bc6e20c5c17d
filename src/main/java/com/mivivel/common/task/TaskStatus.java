package com.mivivel.common.task;

import android.os.Handler;
import android.os.Looper;

/**
 * A unit of work run by {@link TaskExecutor}: execute() does the work off the main thread and
 * hands its result to handleCallback, which reaches the callback on the main thread. A null
 * result or an exception is reported as a failure.
 */
public abstract class TaskStatus<T> implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TaskCallback<T> callback;

    public void setCallback(TaskCallback<T> callback) {
        this.callback = callback;
    }

    public abstract void execute() throws Exception;

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            handleCallback(null, e);
        }
    }

    public void handleCallback(T result) {
        handleCallback(result, null);
    }

    public void handleCallback(T result, Exception e) {
        TaskCallback<T> cb = callback;
        if (cb == null) {
            return;
        }
        MAIN.post(() -> {
            if (e != null) {
                cb.onFailed(e);
            } else if (result == null) {
                cb.onFailed(new Exception("no result"));
            } else {
                cb.onSuccess(result);
            }
        });
    }
}
