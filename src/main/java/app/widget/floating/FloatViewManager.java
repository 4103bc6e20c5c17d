package app.widget.floating;

/**
 * Knows whether the user has switched the floating window on in this run.
 */
public class FloatViewManager {
    private static final FloatViewManager INSTANCE = new FloatViewManager();

    private boolean floatEnabled;

    public static FloatViewManager getInstance() {
        return INSTANCE;
    }

    public void notifyFloatEnabled() {
        floatEnabled = true;
    }
}
