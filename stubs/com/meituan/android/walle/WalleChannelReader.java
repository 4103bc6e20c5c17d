// Stand-in for the Walle channel reader (not served by Maven Central): the app carries no channel.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    public static String getChannel(Context context) {
        return null;
    }
}
