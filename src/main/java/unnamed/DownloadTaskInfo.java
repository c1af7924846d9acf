package unnamed;

import com.liulishuo.filedownloader.BaseDownloadTask;

public class DownloadTaskInfo {
    public int taskId;
    public String path;
    public int speed;
    public byte status;
    public long soFarBytes;
    public long totalBytes;

    public DownloadTaskInfo(BaseDownloadTask task) {
        if (task == null) {
            return;
        }
        this.taskId = task.d();
        this.path = task.h();
        this.status = task.r();
        this.soFarBytes = task.n();
        this.totalBytes = task.p();
        this.speed = task.q() * 1024;
    }
}
