/*
 * Starts file downloads through the FileDownloader library and routes every task state change into
 * one set of private handlers. Each handler logs the change and posts a DownloadTaskInfo snapshot
 * on the default EventBus; some also update the wake lock, the unfinished-task tracker, ads,
 * analytics and the user's finished count. startDownload binds the service if needed, builds and
 * enqueues the task, attaches the shared listener, starts the queue, then takes the wake lock and
 * asks the tracker to resume saved work. Two listener variants feed the same handlers: a plain
 * long-size listener, and a notification listener that also draws per-task notifications through
 * DownloadNotification.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.nicatsoft.downloadgram.R;
import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.vo.User;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts downloads and forwards their state changes.
 */
public class DownloadTaskManager {

    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static DownloadTaskManager instance;

    public static DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }


    /**
     * One listener object is shared by all tasks; getDownloadListener builds it once and returns
     * the same object on later calls.
     */
    private static FileDownloadLargeFileListener downloadListener;
    /**
     * Cached the same way as downloadListener and built on demand by getNotificationListener.
     */
    private static NotificationTaskListener notificationListener;

    /**
     * fileType is stored on the task as its tag, and onError and handleFinished read it back as a
     * string to pass to AdFactory and Analytics.
     */
    public void startDownload(String url, String filePath, int fileType, boolean isContinue) {

        // init File Downloader
        if (!FileDownloader.getImpl().isServiceConnected()) {
            // The downloader runs tasks through its service, so the service is bound first
            // whenever it is not connected yet.
            FileDownloader.getImpl().bindService();
        }
        // The tag turns the file type into text, for example 8 becomes "8"; two automatic retries
        // match the retry count of 2 that onError checks before it treats a failure as final.
        final BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setPath(filePath)
                .setTag("" + fileType)
                .setAutoRetryTimes(2);

        // Only for URLs that contain this host, a fixed Referer header is added to the request.
        if(url.contains("abmp3songs.in")){
            task.addHeader("Referer","http://www.sabsongs.net");
        }
        // The listener is set after the task joins the queue but before start, because
        // start(listener, false) launches the queued tasks that carry that listener, in parallel
        // rather than one after another.
        task.asInQueueTask().enqueue();

        downloadListener = getDownloadListener();
        task.setListener(downloadListener);
        FileDownloader.getImpl().start(downloadListener, false);
        // The wake lock is taken on every start; onCompleted, onPaused and the final-error path in
        // onError release it again.
        DownloadWakeLock.getInstance().acquireWakeLock(FileDownloadHelper.getAppContext());
        // The tracker's startAll only runs once per load of saved records, so repeated calls from
        // here after that do nothing.
        UnfinishedTaskTracker.getInstance().startAll(FileDownloadHelper.getAppContext());
    }

    private void onPending(BaseDownloadTask task) {
        PrettyLogger.log("pending");
        EventBus.getDefault().post(new DownloadTaskInfo(task));
    }

    private void onStarted(BaseDownloadTask task) {
        PrettyLogger.log("started");
        EventBus.getDefault().post(new DownloadTaskInfo(task));
    }

    /**
     * The task is registered with the wake lock by its file path, which is the same key that the
     * completed, paused and final-error paths remove.
     */
    private void onConnected(BaseDownloadTask task, boolean isContinue) {
        PrettyLogger.log("connected , isContinue = " +  isContinue);
        EventBus.getDefault().post(new DownloadTaskInfo(task));
        DownloadWakeLock.getInstance().addTask(task.getPath(), task);
    }

    /**
     * The throttle timestamp is a single field shared by all tasks, so a progress post from one
     * task also holds back another task's progress for the same window.
     */
    private long lastUpdateTime = System.currentTimeMillis();

    /**
     * Progress is posted at most once per 1200 ms; with the last post at t=0, a callback at 800 ms
     * is dropped and one at 1300 ms is posted and resets the timer.
     */
    private void onProgress(BaseDownloadTask task, long sofar, long total) {
        if (System.currentTimeMillis() - lastUpdateTime < 1200) {
            return;
        }
        lastUpdateTime = System.currentTimeMillis();
        updateSpeed(total, sofar);
        EventBus.getDefault().post(new DownloadTaskInfo(task));
    }

    /**
     * handleFinished runs before the post, so the tracker entry is removed and the finished count
     * is saved before the completed snapshot is sent.
     */
    private void onCompleted(BaseDownloadTask task) {
        PrettyLogger.log( "completed");
        handleFinished(task);
        EventBus.getDefault().post(new DownloadTaskInfo(task));
        DownloadWakeLock.getInstance().removeTask(task.getPath());
        DownloadWakeLock.getInstance().releaseWakeLock();
    }

    private void onPaused(BaseDownloadTask task) {
        PrettyLogger.log( "paused");
        EventBus.getDefault().post(new DownloadTaskInfo(task));
        DownloadWakeLock.getInstance().removeTask(task.getPath());
        DownloadWakeLock.getInstance().releaseWakeLock();
    }

    /**
     * The failure is final only when the task has used both automatic retries: then its record is
     * paused in the tracker, its wake-lock entry is dropped, the state is posted and the error is
     * reported to ads, analytics and the debug log. Errors with a lower retry count only print the
     * stack trace, and any exception thrown while reporting is caught so it does not leave the
     * callback.
     */
    private void onError(BaseDownloadTask task, Throwable e) {

        try {
            if (task.getRetryingTimes() == 2) {
                UnfinishedTaskTracker.getInstance().pauseTask(FileDownloadHelper.getAppContext(), task.getPath());
                DownloadWakeLock.getInstance().removeTask(task.getPath());
                DownloadWakeLock.getInstance().releaseWakeLock();
                EventBus.getDefault().post(new DownloadTaskInfo(task));
                AdFactory.onDownloadFailed(FileDownloadHelper.getAppContext(), task.getTag().toString());
                PrettyLogger.log("error = " + e.getMessage());
                Analytics.logEventWithParam(FileDownloadHelper.getAppContext(), "新下载器下载失败 type = " + task.getTag().toString() + " errorMsg"
                        , "error message = " + e.getMessage());
                Analytics.logEventWithParam(FileDownloadHelper.getAppContext(), "新下载器下载失败URL type = " + task.getTag().toString()
                        , task.getUrl());
                DebugLog.log(FileDownloadHelper.getAppContext(), "下载失败 errorMessage = " + e.getMessage()
                        + "...downloadUrl = " + task.getUrl() +
                        "...filePath = " + task.getPath());
            }
            e.printStackTrace();
        } catch (Exception throwable) {
            throwable.printStackTrace();
        }

    }

    private void onWarn(BaseDownloadTask task) {
        PrettyLogger.log("warn");
        EventBus.getDefault().post(new DownloadTaskInfo(task));
    }

    private void onRetry(BaseDownloadTask task, int retryingTimes) {
        PrettyLogger.log("retry retryingTimes = " + retryingTimes);
        EventBus.getDefault().post(new DownloadTaskInfo(task));
    }

    /**
     * This does nothing when no application context is available, so no count, scan or tracker
     * update happens in that case.
     */
    private void handleFinished(BaseDownloadTask task) {
        Context context = FileDownloadHelper.getAppContext();
        if (context != null) {

            //与下载成功相关的一些内容
            AdFactory.onDownloadFinished(context, task.getTag().toString());
            // The finished file is scanned so that media apps can see it.
            DownloadTools.scanMediaFile(context, task.getPath());
            // The finished count is read, increased by one and saved, so a stored 5 becomes 6.
            User.getInstance(context).setDownloadFinishedNumber(User.getInstance(context).getDownloadFinishedNumber() + 1);
            User.getInstance(context).save(context);

            //从未完成任务列表删除当前任务
            UnfinishedTaskTracker.getInstance().onTaskFinished(context, task.getPath());
        }
    }


    private void updateSpeed(long totalBytes, long sofarBytes) {
    }


    /**
     * Each override first calls super so the library updates its notification item, then forwards
     * to the same handler the plain listener uses; completed, paused and error also cancel the
     * system notification for the task.
     */
    private class NotificationTaskListener extends FileDownloadNotificationListener {

        public NotificationTaskListener(FileDownloadNotificationHelper store) {
            super(store);
        }

        @Override
        protected BaseNotificationItem create(BaseDownloadTask task) {
            String pendingMsg = "";
            if (FileDownloadHelper.getAppContext() != null) {
                pendingMsg = FileDownloadHelper.getAppContext().getString(R.string.pending);
            }
            return new DownloadNotification(task.getId(), task.getFilename(), pendingMsg);
        }

        @Override
        public void destroyNotification(BaseDownloadTask task) {
            super.destroyNotification(task);
            PrettyLogger.log("destroy notification");
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            onPending(task);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            onStarted(task);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            onConnected(task, isContinue);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            onProgress(task, soFarBytes, totalBytes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            onCompleted(task);
            cancelNotification(task);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            onPaused(task);
            cancelNotification(task);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            onError(task, e);
            cancelNotification(task);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            super.warn(task);
            onWarn(task);
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
            super.retry(task, ex, retryingTimes, soFarBytes);
            onRetry(task, retryingTimes);
        }
    }

    /**
     * The notification is cancelled under the task id, the same id DownloadNotification posts
     * under; without a context nothing is cancelled.
     */
    private void cancelNotification(BaseDownloadTask task) {
        Context context = FileDownloadHelper.getAppContext();
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(task.getId());
        }
    }

    /**
     * One builder is reused for every show call of a task, and lastTime and lastBytes keep the
     * previous sample so the next call can work out a speed.
     */
    private class DownloadNotification extends BaseNotificationItem {

        private PendingIntent contentIntent;
        private NotificationCompat.Builder builder;
        private long lastTime = 0;
        private long lastBytes = 0;

        private DownloadNotification(int id, String fileName, String fileUrl) {
            super(id, fileName, fileUrl);

            // Tapping the notification opens MainActivity with the extra from=from_notification.
            // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
            // PendingIntent, and its extras are replaced each time.
            Intent mainIntent = Intent.makeMainActivity(new ComponentName(FileDownloadHelper.getAppContext(), MainActivity.class));
            mainIntent.putExtra("from", "from_notification");
            contentIntent = PendingIntent.getActivity(FileDownloadHelper.getAppContext(), 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext());
            // The notification is marked ongoing so the user cannot swipe it away while the
            // download is in progress.
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentTitle(getTitle())
                    .setContentText(fileUrl)
                    .setContentIntent(contentIntent);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                builder.setSmallIcon(R.drawable.ic_file_download_white_24dp);
            } else {
                builder.setSmallIcon(R.drawable.ic_file_download_white_24dp);
            }
        }


        @Override
        public void show(boolean isForeground, int completeStatus, boolean isProgressChanged) {
            String status = "";
            Context context = FileDownloadHelper.getAppContext();
            if (context != null) {
                switch (completeStatus) {
                    case FileDownloadStatus.warn:
                    case FileDownloadStatus.error:
                        status = context.getString(R.string.error) + "";
                        builder.setContentText(status);
                        break;
                    case FileDownloadStatus.completed:
                        status = context.getString(R.string.finished) + "";
                        builder.setContentText(status);
                        break;
                    case FileDownloadStatus.paused:
                    case FileDownloadStatus.INVALID_STATUS:
                        status = context.getString(R.string.paused) + "";
                        builder.setContentText(status);
                        break;
                    case FileDownloadStatus.pending:
                    case FileDownloadStatus.connected:
                    case FileDownloadStatus.retry:
                    case FileDownloadStatus.started:
                    case FileDownloadStatus.toLaunchPool:
                    case FileDownloadStatus.toFileDownloadService:
                        status = context.getString(R.string.pending) + "";
                        builder.setContentText(status);
                        break;
                    case FileDownloadStatus.progress:
                    case FileDownloadStatus.blockComplete:
                        status = context.getString(R.string.downloading) + "";
                        // Speed is bytes per millisecond since the last call, rounded, then
                        // multiplied by 1000. For example, 600000 bytes in 1200 ms gives 500,
                        // which becomes 500000 bytes per second. The first call, with lastTime at
                        // 0, shows 0.
                        long cs = 0;
                        if (lastTime != 0) {
                            long t = System.currentTimeMillis() - lastTime;
                            if (t != 0)
                                cs = (long) ((1.0 * (getSofar() - lastBytes) / (t)) + 0.5);
                        }
                        cs = cs * 1000;
                        lastTime = System.currentTimeMillis();
                        lastBytes = getSofar();
                        String speed = Formatter.formatFileSize(context, cs) + "/S  ";
                        String downloadSize = Formatter.formatFileSize(context, getSofar()) + "/" + Formatter.formatFileSize(context, getTotal());
                        Spannable span = new SpannableString(speed + downloadSize);
                        // Only the speed prefix, from index 0 to speed.length(), is colored; the
                        // size part keeps the default color.
                        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF01579B")), 0, speed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setContentText(span);
                        break;
                    default:
                        break;
                }
            }
            // The ticker is set only for foreground updates.
            if (isForeground) builder.setTicker(status);
            // The bar is indeterminate when the progress did not change since the last call, and
            // determinate otherwise.
            builder.setProgress(getTotal(), getSofar(), !isProgressChanged);

            // Notifying under the same id replaces the previous notification for this task instead
            // of adding a new one.
            getManager().notify(getId(), builder.build());
        }


    }


    /**
     * The long-size callbacks carry byte counts as long, so very large files are not limited by
     * int. Each callback only forwards to its handler and does no notification work.
     */
    private FileDownloadLargeFileListener getDownloadListener() {
        if (downloadListener == null) {
            downloadListener = new FileDownloadLargeFileListener() {
                @Override
                protected void pending(BaseDownloadTask task, long sofarBytes, long totalBytes) {
                    onPending(task);
                }

                @Override
                protected void started(BaseDownloadTask task) {
                    onStarted(task);
                }

                @Override
                protected void connected(BaseDownloadTask task, String etag, boolean isContinue, long sofarBytes, long totalBytes) {
                    onConnected(task, isContinue);
                }

                @Override
                protected void progress(BaseDownloadTask task, long sofar, long total) {
                    onProgress(task, sofar, total);
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    onCompleted(task);
                }

                @Override
                protected void paused(BaseDownloadTask task, long sofarBytes, long totalBytes) {
                    onPaused(task);
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    onError(task, e);
                }

                @Override
                protected void warn(BaseDownloadTask task) {
                    onWarn(task);
                }

                @Override
                protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, long soFarBytes) {
                    onRetry(task, retryingTimes);
                }
            };
        }
        return downloadListener;
    }

    /**
     * Built once with a new FileDownloadNotificationHelper, which holds the notification items for
     * this listener.
     */
    private NotificationTaskListener getNotificationListener() {
        if (notificationListener == null) {
            notificationListener = new NotificationTaskListener(new FileDownloadNotificationHelper<>());
        }
        return notificationListener;
    }

}
