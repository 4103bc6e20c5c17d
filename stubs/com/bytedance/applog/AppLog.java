// Stand-in for ByteDance's AppLog analytics SDK (not served by Maven Central): events are dropped.
package com.bytedance.applog;

import org.json.JSONObject;

public class AppLog {
    public static void onEventV3(String event) {
    }

    public static void onEventV3(String event, JSONObject params) {
    }
}
