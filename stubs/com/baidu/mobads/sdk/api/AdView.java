// Stand-in for the Baidu ad SDK (not served by Maven Central): an ad view that never shows an ad.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAppSid(String appSid) {
    }
}
