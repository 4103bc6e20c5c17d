// Stand-in for the virtual app core's shortcut proxy screen: no guest app has shortcuts, so it just closes.
package com.app.lib.c.stub;

import android.app.Activity;
import android.os.Bundle;

public class ShortcutHandleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
