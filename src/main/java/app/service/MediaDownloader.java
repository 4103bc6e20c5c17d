/*
 * Copies the listed files into a fixed folder under external storage, one background IO task per
 * file, and shows one toast when the last copy finishes. Paths that do not exist are skipped both
 * when counting and when copying, so the counter matches the number of tasks started.
 */
package app.service;

import android.os.Environment;

import com.mivivel.voice.R;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaDownloader {
    public static String downloadDir;

    static {
        // The trailing slash lets a file name be appended directly to form the copy target.
        downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mVoice/Download/";
    }


    public static void downloadFiles(final ArrayList<String> paths) {
        FileUtils.createOrExistsDir(downloadDir);
        if (paths != null && paths.size() > 0) {
            // Pre-counted before any task starts, so a fast early task cannot bring the count to
            // zero while later tasks are still pending. Only onSuccess decrements it, so a failed
            // copy keeps the toast from showing.
            final AtomicInteger remaining = new AtomicInteger(0);
            for (String p : paths) {
                if (FileUtils.isFileExists(new File(p).getAbsolutePath())) remaining.incrementAndGet();
            }
            for (int i = 0; i < paths.size(); i++) {
                final File file = new File(paths.get(i));
                final String path = file.getAbsolutePath();
                if (FileUtils.isFileExists(path)) {
                    ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<String>() {
                        @Override
                        public String doInBackground() throws Throwable {
                            // The copy keeps the source file's name, so two sources with the same
                            // name map to the same target.
                            FileUtils.copy(path, downloadDir + file.getName());
                            return null;
                        }

                        @Override
                        public void onSuccess(String o) {
                            if (remaining.decrementAndGet() == 0) {
                                ToastHelper.showToast(StringUtils.getString(R.string.toast_download_sucess));
                            }
                        }
                    });
                }
            }
        }
    }
}
