/*
 * Copies a download task's id, path, status, byte counts and speed into public fields once, at
 * construction.
 */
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
        // A null task leaves every field at its default, zero or null.
        if (task == null) {
            return;
        }
        this.taskId = task.getId();
        this.path = task.getPath();
        this.status = task.getStatus();
        this.soFarBytes = task.getLargeFileSoFarBytes();
        this.totalBytes = task.getLargeFileTotalBytes();
        this.speed = task.getSpeed() * 1024;
    }
}
