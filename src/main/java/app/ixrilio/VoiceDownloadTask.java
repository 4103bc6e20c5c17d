/*
 * Downloads a voice package to disk with OkGo and reports the result through handleCallback. The
 * request is sent to taskTag, while url names the local file: its directory and file name decide
 * where the download is written.
 */
package app.ixrilio;

import com.mivivel.common.task.TaskStatus;

import com.blankj.utilcode.util.FileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;

// 下载音包
public class VoiceDownloadTask extends TaskStatus {
    public String url;
    public String taskTag;

    public VoiceDownloadTask(String taskTag, String url) {
        this.taskTag = taskTag;
        this.url = url;
    }

    @Override
    public void execute() throws Exception {
        String swpDirPath = FileUtils.getDirName(url);
        String fileName = FileUtils.getFileName(url);

        // On error, any file already at url is deleted and handleCallback gets null. On success it
        // gets url.
        OkGo.<File>get(taskTag).execute(new FileCallback(swpDirPath, fileName) {
            @Override
            public void onError(Response<File> response) {
                System.out.println("下载出错");
//                delete the file
                if (FileUtils.isFileExists(url)) {
                    FileUtils.delete(url);
                }
                handleCallback(null);
            }

            @Override
            public void onSuccess(Response<File> response) {
                System.out.println("下载完成");
                handleCallback(url);
            }

            @Override
            public void onStart(Request<File, ? extends Request> response) {
                System.out.println("正在下载中");
            }

            @Override
            public void downloadProgress(Progress progress) {

            }
        });
    }
}
