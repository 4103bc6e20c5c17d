// Replacement for PictureSelector's CropFileEngine (the served v3 needs newer AndroidX than the build links): starts the crop of a picked file.
package com.luck.picture.lib.engine;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public interface CropFileEngine {
    void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode);
}
