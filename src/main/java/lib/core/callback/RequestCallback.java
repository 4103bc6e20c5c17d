package lib.core.callback;

/**
 * Told when a request chain (login, then user info) has completed.
 */
public interface RequestCallback {
    void onComplete();
}
