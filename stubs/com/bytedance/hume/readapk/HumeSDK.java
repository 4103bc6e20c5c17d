// Stand-in for the Hume sub-channel reader (not served by Maven Central): the app carries no sub-channel.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return null;
    }
}
