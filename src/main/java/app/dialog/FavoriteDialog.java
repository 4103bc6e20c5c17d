/*
 * Confirm dialog that opens a stored web address in an external browser when its done button is
 * pressed, and closes on any click.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mivivel.voice.R;

import app.common.UiUtils;

public class FavoriteDialog extends ConfirmDialog {

    public String url;
    public Activity activity;

    public FavoriteDialog(
            @NonNull Activity ctx, String title,
            String message, String url
    ) {
        super(ctx, title, message, null);
        activity = ctx;
        this.url = url;
    }

    /**
     * 使用系统默认浏览器打开网页
     *
     * @param url 网页地址
     */
    public static void openInBrowser(Context ctx, String url) {
        // Sends an ACTION_VIEW intent for the parsed URI; the new-task flag lets a non-Activity
        // context start it. Any failure, such as no app handling the URI, is printed and shown as
        // a short toast instead of being thrown.
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(
                    ctx, UiUtils.getStringById(R.string.toast_open_browser_error),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the done button opens the page; the dialog closes either way.
        if (v.getId() == R.id.tv_dialog_favorite_done) {
            openInBrowser(activity, url);
        }
        dismiss();
    }
}
