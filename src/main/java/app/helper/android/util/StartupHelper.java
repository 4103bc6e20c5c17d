package app.helper.android.util;

import com.blankj.utilcode.util.Utils;
import com.mivivel.base.BaseApplication;

/**
 * First step of the start: hands the running application to the utility library, whose helpers
 * (strings, network state, toasts, preferences) need it.
 */
public class StartupHelper {

    public static void init() {
        Utils.init(BaseApplication.getInstance());
    }
}
