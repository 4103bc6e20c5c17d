// Replacement for uCrop's UCropActivity (not served by Maven Central): writes the source image to the destination as a JPEG, uncropped.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        boolean written = false;
        if (input != null && output != null) {
            try {
                written = writeJpeg(input, output);
            } catch (IOException e) {
                written = false;
            }
        }
        if (written) {
            // The result carries only the output URI, where uCrop's result also holds the crop's
            // aspect ratio, image size and offset extras.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } else {
            // A failed read or write ends as RESULT_CANCELED here, where uCrop answers a failure
            // with its RESULT_ERROR code and the throwable.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean writeJpeg(Uri input, Uri output) throws IOException {
        Bitmap bitmap;
        try (InputStream in = open(input)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(output.getPath())
                : getContentResolver().openOutputStream(output)) {
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private InputStream open(Uri uri) throws IOException {
        return "file".equals(uri.getScheme()) ? new FileInputStream(new File(uri.getPath())) : getContentResolver().openInputStream(uri);
    }
}
