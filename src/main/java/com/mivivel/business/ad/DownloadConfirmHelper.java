/*
 * Shared GDT download-confirm listener that shows a dialog in the ad's activity: OK calls
 * onConfirm, and Cancel or dismissing the dialog by back or an outside tap calls onCancel, so each
 * way out of the dialog answers the SDK.
 */
package com.mivivel.business.ad;

import android.app.AlertDialog;

import com.mivivel.voice.R;
import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * Asks the user before a GDT ad starts an app download.
 */
public class DownloadConfirmHelper {

    public static final DownloadConfirmListener DOWNLOAD_CONFIRM_LISTENER = (activity, scenes, infoUrl, callBack) ->
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.ad_download_confirm)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> callBack.onConfirm())
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callBack.onCancel())
                    .setOnCancelListener(dialog -> callBack.onCancel())
                    .show();
}
