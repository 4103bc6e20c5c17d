// Replacement for PictureSelector's SelectModeConfig (the served v3 needs newer AndroidX than the build links): selection modes.
package com.luck.picture.lib.config;

public final class SelectModeConfig {
    public static final int SINGLE = 1;

    private SelectModeConfig() {
    }
}
