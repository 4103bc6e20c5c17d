// Stand-in for ByteDance's AppLog click tracker (not served by Maven Central): clicks are not recorded.
package com.bytedance.applog.tracker;

import android.view.View;
import android.widget.AdapterView;

public class Tracker {
    public static void onClick(View view) {
    }

    public static void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }
}
