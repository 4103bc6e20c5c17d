// Replacement for PictureSelector's PictureSelectionSystemModel (the served v3 needs newer AndroidX than the build links): the picker's settings.
package com.luck.picture.lib.basic;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

public final class PictureSelectionSystemModel {
    private final FragmentActivity activity;
    private final int mimeType;
    private CropFileEngine cropEngine;

    PictureSelectionSystemModel(FragmentActivity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    /** Only SelectModeConfig.SINGLE is offered: the picker returns one file. */
    public PictureSelectionSystemModel setSelectionMode(int selectionMode) {
        return this;
    }

    /** With a crop engine, the picked file is handed to it instead of to the listener. */
    public PictureSelectionSystemModel setCropEngine(CropFileEngine cropEngine) {
        this.cropEngine = cropEngine;
        return this;
    }

    /** Opens the system picker; the answer goes to the crop engine or to the listener. */
    public void forSystemResult(OnResultCallbackListener<LocalMedia> listener) {
        FragmentManager manager = activity.getSupportFragmentManager();
        PictureSelectorSystemFragment fragment = new PictureSelectorSystemFragment();
        fragment.setUp(mimeType, cropEngine, listener);
        manager.beginTransaction().add(fragment, PictureSelectorSystemFragment.TAG).commitNow();
        fragment.openPicker();
    }
}
