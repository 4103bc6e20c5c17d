// Replacement for OkGo's FileCallback (library not served): writes the answer's body to destFileDir/destFileName and reports progress.
package com.lzy.okgo.callback;

import android.os.SystemClock;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty body");
        }
        String name = destFileName;
        if (name == null || name.isEmpty()) {
            // With no file name given, this stub takes only the URL's last path segment, while
            // OkGo first looks for a name in the Content-Disposition header.
            name = response.request().url().pathSegments().get(response.request().url().pathSize() - 1);
        }
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name);
        Progress progress = new Progress();
        progress.totalSize = body.contentLength();
        long lastReport = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                progress.currentSize += n;
                long now = SystemClock.uptimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    report(progress);
                }
            }
        } catch (Throwable e) {
            file.delete();
            throw e;
        }
        report(progress);
        return file;
    }

    private void report(Progress progress) {
        final Progress copy = new Progress();
        copy.currentSize = progress.currentSize;
        copy.totalSize = progress.totalSize;
        copy.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
        OkGo.getInstance().getDelivery().post(() -> downloadProgress(copy));
    }
}
