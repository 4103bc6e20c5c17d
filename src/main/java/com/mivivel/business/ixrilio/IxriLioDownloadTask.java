/*
 * Downloads a URL into a given file path as a task. execute splits the path into a directory and a
 * file name, then starts an asynchronous OkGo GET whose FileCallback writes to that location, and
 * it returns before the transfer ends. The result arrives later through handleCallback from
 * TaskStatus: the file path on success, or null on error. Callers therefore wait on that callback
 * rather than on execute.
 */
package com.mivivel.business.ixrilio;

import com.blankj.utilcode.util.FileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.mivivel.common.task.TaskStatus;

import java.io.File;

public class IxriLioDownloadTask extends TaskStatus {
    public String downloadUrlStr;
    public String downloadFilePath;

    public IxriLioDownloadTask(String downloadUrlStr, String downloadFilePath) {
        this.downloadUrlStr = downloadUrlStr;
        this.downloadFilePath = downloadFilePath;
    }

    @Override
    public void execute() throws Exception {
        String fileName = FileUtils.getFileName(downloadFilePath);
        String dirName = FileUtils.getDirName(downloadFilePath);
        OkGo.<File> get(downloadUrlStr)
                .execute(new FileCallback(dirName, fileName)  {

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        System.out.println("正在下载中");
                    }

                    @Override
                    public void downloadProgress(Progress progress) {

                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        System.out.println("下载完成");
                        handleCallback(downloadFilePath);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        System.out.println("下载出错");
                        // A failed transfer can leave a partial file at the target path, so it is
                        // removed before null is reported and the path never holds a half-written
                        // download.
                        if (FileUtils.isFileExists(downloadFilePath)) {
                            FileUtils.delete(downloadFilePath);
                        }
                        handleCallback(null);
                    }
                });
    }
}
