// Replacement for PictureSelector (the served v3 needs newer AndroidX than the build links): picks through the system's picker.
package com.luck.picture.lib.basic;

import androidx.fragment.app.FragmentActivity;

public final class PictureSelector {
    private final FragmentActivity activity;

    private PictureSelector(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(FragmentActivity activity) {
        return new PictureSelector(activity);
    }

    /** Picks from the system's gallery or document picker; mimeType is a SelectMimeType value. */
    public PictureSelectionSystemModel openSystemGallery(int mimeType) {
        return new PictureSelectionSystemModel(activity, mimeType);
    }
}
