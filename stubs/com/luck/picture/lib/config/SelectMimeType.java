// Replacement for PictureSelector's SelectMimeType (the served v3 needs newer AndroidX than the build links): kinds of media to pick.
package com.luck.picture.lib.config;

public final class SelectMimeType {
    public static final int TYPE_IMAGE = 1;
    public static final String SYSTEM_IMAGE = "image/*";

    private SelectMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
