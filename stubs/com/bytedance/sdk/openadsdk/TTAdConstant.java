// Stand-in for the Pangle ad SDK (not served by Maven Central): the constants its callers pass.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 2;

    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
