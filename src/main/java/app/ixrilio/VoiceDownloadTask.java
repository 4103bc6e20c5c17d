package app.ixrilio;

import com.mivivel.common.task.TaskStatus;

import com.blankj.utilcode.util.FileUtils;
import f.x.a.a;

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
        // The temporary directory and file name are both derived from the same url, so the failure
        // branch can find and remove what this call wrote.
        String swpDirPath = FileUtils.getDirName(url);
        String fileName = FileUtils.getFileName(url);

        a.a(taskTag).execute(new f.x.a.d.c(swpDirPath, fileName) {
            @Override
            public void b(f.x.a.j.d_2<File> response) {
                System.out.println("下载出错");
//                delete the file
                if (FileUtils.isFileExists(url)) {
                    FileUtils.delete(url);
                }
                // Null signals failure to the callback; success passes the url instead.
                handleCallback(null);
            }

            @Override
            public void c(f.x.a.j.d_2<File> response) {
                System.out.println("下载完成");
                handleCallback(url);
            }

            @Override
            public void d(f.x.a.k.c.d_2<File, ? extends f.x.a.k.c.d_2> response) {
                System.out.println("正在下载中");
            }

            @Override
            public void e(f.x.a.j.c progress) {

            }
        });
    }
}
