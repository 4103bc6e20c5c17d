package app.core.base;

/**
 * Told how a request ended: a code (1 done, 0 not) and a short message.
 */
public interface AppreciateCallback {
    void onFinish(int code, String message);
}
