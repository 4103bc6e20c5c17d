// Stand-in for the virtual app core's native engine: there is no JIT to switch off on the JVM.
package com.app.lib.c;

public class usm {
    public static void disableJit(int sdkInt) {
    }
}
