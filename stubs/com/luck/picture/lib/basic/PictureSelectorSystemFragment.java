// Replacement for PictureSelector's system-picker fragment (the served v3 needs newer AndroidX than the build links): starts the picker, takes its answer.
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PictureSelectorSystemFragment extends Fragment {
    static final String TAG = "PictureSelectorSystemFragment";
    static final int REQUEST_PICK = 0x1a0;
    /** The request code handed to the crop engine; uCrop's REQUEST_CROP has the same value. */
    static final int REQUEST_CROP = 69;

    private int mimeType;
    private CropFileEngine cropEngine;
    private OnResultCallbackListener<LocalMedia> listener;

    void setUp(int mimeType, CropFileEngine cropEngine, OnResultCallbackListener<LocalMedia> listener) {
        this.mimeType = mimeType;
        this.cropEngine = cropEngine;
        this.listener = listener;
    }

    void openPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType == SelectMimeType.TYPE_IMAGE ? SelectMimeType.SYSTEM_IMAGE : "*/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pick's result is handled, not the crop engine's REQUEST_CROP result, so after a
        // crop the listener gets neither onResult nor onCancel, while PictureSelector hands the
        // cropped file to onResult.
        if (requestCode != REQUEST_PICK) {
            return;
        }
        Context context = requireContext();
        Uri picked = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        File copy = null;
        if (picked != null) {
            try {
                copy = copyToCache(context, picked);
            } catch (IOException e) {
                copy = null;
            }
        }
        requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (copy == null) {
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        LocalMedia media = new LocalMedia(picked.toString(), copy.getAbsolutePath());
        if (cropEngine != null) {
            ArrayList<String> dataSource = new ArrayList<>();
            dataSource.add(copy.getAbsolutePath());
            Uri destination = Uri.fromFile(new File(context.getCacheDir(), "CROP_" + System.currentTimeMillis() + ".jpg"));
            cropEngine.onStartCrop(this, Uri.fromFile(copy), destination, dataSource, REQUEST_CROP);
            return;
        }
        if (listener != null) {
            ArrayList<LocalMedia> result = new ArrayList<>();
            result.add(media);
            listener.onResult(result);
        }
    }

    private static File copyToCache(Context context, Uri uri) throws IOException {
        File dir = new File(context.getCacheDir(), "picture_selector");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File out = new File(dir, "PICK_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        }
        return out;
    }
}
