package app.service;

import android.os.Environment;

import com.mivivel.voice.R;

import f.h.a.c.b0;
import f.h.a.c.c0;
import f.h.a.c.j_2;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaDownloader {
    public static String downloadDir;

    static {
        downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mVoice/Download/";
    }


    public static void downloadFiles(final ArrayList<String> paths) {
        j_2.h(downloadDir);
        if (paths != null && paths.size() > 0) {
            final AtomicInteger remaining = new AtomicInteger(0);
            for (String p : paths) {
                if (j_2.E(new File(p).getAbsolutePath())) remaining.incrementAndGet();
            }
            for (int i = 0; i < paths.size(); i++) {
                final File file = new File(paths.get(i));
                final String path = file.getAbsolutePath();
                if (j_2.E(path)) {
                    c0.f(new c0.e_2<String>() {
                        @Override
                        public String d() throws Throwable {
                            j_2.b(path, downloadDir + file.getName());
                            return null;
                        }

                        @Override
                        public void i(String o) {
                            if (remaining.decrementAndGet() == 0) {
                                ToastHelper.showToast(b0.c(R.string.toast_download_sucess));
                            }
                        }
                    });
                }
            }
        }
    }
}
