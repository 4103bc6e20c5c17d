// Stand-in for the GDT ad SDK (not served by Maven Central): asked before an ad starts a download, which never happens here.
package com.qq.e.comm.compliance;

import android.app.Activity;

public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack);
}
