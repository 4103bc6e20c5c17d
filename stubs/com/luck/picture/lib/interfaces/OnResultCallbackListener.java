// Replacement for PictureSelector's OnResultCallbackListener (the served v3 needs newer AndroidX than the build links): the picked media or a cancel.
package com.luck.picture.lib.interfaces;

import java.util.ArrayList;

public interface OnResultCallbackListener<T> {
    void onResult(ArrayList<T> result);

    void onCancel();
}
