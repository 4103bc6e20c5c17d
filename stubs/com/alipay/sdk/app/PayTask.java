// Stand-in for the Alipay SDK (a billing service): every payment answers cancelled ("6001"), never paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return AuthTask.cancelled();
    }
}
