// Stand-in for the MSA OAID SDK (not served by Maven Central): every device answers "not supported".
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20211214;
    /** InitSdk's answer: this device gives no identifiers. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static void setGlobalTimeout(long millis) {
    }

    /** Accepts any certificate text that is not empty. */
    public static boolean InitCert(Context context, String cert) {
        return cert != null && !cert.isEmpty();
    }

    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
