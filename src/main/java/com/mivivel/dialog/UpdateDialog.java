/*
 * Confirmation dialog offering an update; its confirm button opens the given store address in a
 * browser.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mivivel.helper.ResourceHelper;
import com.mivivel.voice.R;

public class UpdateDialog extends ConfirmDialog {
    public String storeUrl;
    public Activity activity;
    public UpdateDialog(@NonNull Activity context, String title, String content, String storeUrl) {
        super(context, title, content, null);
        activity = context;
        this.storeUrl = storeUrl;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the confirm button opens the store link; any click, confirm or not, dismisses the
        // dialog.
        if (id == R.id.tv_dialog_favorite_done) {
            openBrowser(activity, storeUrl);
        }
        dismiss();
    }

    public static void openBrowser(Context context, String url) {
        try {
            Intent intent = new Intent();
            // NEW_TASK lets the view intent start from any context passed in, not only from an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, ResourceHelper.getString(R.string.toast_open_browser_error), Toast.LENGTH_SHORT).show();
        }
    }
}
