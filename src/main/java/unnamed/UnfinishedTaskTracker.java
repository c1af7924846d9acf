/*
 * Tracks download records whose output files do not exist yet. Each record is kept in a static map
 * keyed by the absolute path of the file it should produce. loadUnfinished clears the map and
 * reloads pending records from HistoryDao on a background thread, then marks the tracker
 * initialized and calls startAll, which restarts each entry through DownloadUtils once per load.
 * Type 8 records produce one key per note, an image or video path. Pausing or finishing a path
 * removes it and may write download state 2 back to the record.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.dralavia.videodownloaderforinstagram.vo.FileInfo;
import com.dralavia.videodownloaderforinstagram.vo.HistoryVo;
import com.dralavia.videodownloaderforinstagram.vo.Note;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * recover unfinished task
 */
public class UnfinishedTaskTracker {

    private static UnfinishedTaskTracker instance;
    /**
     * Several paths can point to the same HistoryVo, as with type 8 records. The map is filled
     * from the loader thread, and only startAll and loadUnfinished are synchronized.
     */
    private static HashMap<String, HistoryVo> unfinishedTasks = new HashMap<>();
    /**
     * initialized is set when the loader thread ends and started when startAll runs; together they
     * limit startAll to one run per load.
     */
    private boolean initialized = false;
    private boolean started = false;

    private UnfinishedTaskTracker() {

    }

    /**
     * reset
     */
    public void reset() {
        // started is left as it is, but with initialized false startAll stays blocked until the
        // next loadUnfinished finishes.
        initialized = false;
        if (unfinishedTasks != null)
            unfinishedTasks.clear();
    }

    /**
     * get instance
     */
    public static UnfinishedTaskTracker getInstance() {
        if (instance == null) {
            instance = new UnfinishedTaskTracker();
        }
        return instance;
    }

    /**
     * size of unfinished tasks
     */
    public int size() {
        if (unfinishedTasks == null) {
            unfinishedTasks = new HashMap<>();
        }
        return unfinishedTasks.size();
    }


    /**
     * 添加记录
     */
    public void addUnfinished(Context context, HistoryVo vo) {
        if (unfinishedTasks == null) {
            unfinishedTasks = new HashMap<>();
        }

        if (vo != null) {
            FileInfo fileInfo = DownloadUtils.buildFileInfo(context, vo);
            // For type 8 each note's image or video path is tracked. Files that already exist are
            // skipped, and a path that is already tracked keeps its first record.
            switch (fileInfo.getFileType()) {
                case 8:
                    for (Note note : fileInfo.noteArray) {
                        File file = new File(note.isVideo() ? note.getVideoPath(context) : note.getImagePath(context));
                        if (!file.exists() && !unfinishedTasks.containsKey(file.getAbsolutePath())) {
                            unfinishedTasks.put(file.getAbsolutePath(), vo);
                        }
                    }
                    break;
                default:
                    File file = new File(fileInfo.getFilePath());
                    if (!file.exists() && !unfinishedTasks.containsKey(file.getAbsolutePath())) {
                        unfinishedTasks.put(file.getAbsolutePath(), vo);
                    }
                    break;
            }

        }
    }

    /**
     * pause task
     */
    public void pauseTask(Context context, String filePath) {
        // This needs a context and a non-empty path, and the path must equal the stored absolute
        // path; DownloadTaskManager passes task.getPath().
        if (context != null && !TextUtils.isEmpty(filePath)) {
            if (unfinishedTasks != null) {
                HistoryVo historyVo = unfinishedTasks.get(filePath);
                if (historyVo != null) {
                    // The record gets state 2 through HistoryDao, then the entry is removed and a
                    // change event is posted.
                    historyVo.setDownloadState(2);
                    HistoryDao.getInstance().updateRecord(context, historyVo);
                    removeUnfinished(filePath);
                    EventBus.getDefault().post(new UnfinishedTasksChangedEvent());
                    DebugLog.log(context, "remove no finish tag = " + filePath);
                }
            }
        }
    }

    /**
     * on task finished
     */
    public void onTaskFinished(Context context, String fileName) {
        // State 2 is written only when DownloadUtils reports the record's file present, but the
        // path is removed either way. For a type 8 record with 3 notes only this one of its 3 keys
        // is removed, and no change event is posted.
        if (unfinishedTasks != null) {
            HistoryVo vo = unfinishedTasks.get(fileName);
            if (vo != null) {
                if (DownloadUtils.isHistoryFileExists(context, vo)) {
                    vo.setDownloadState(2);
                    HistoryDao.getInstance().updateRecord(context, vo);
                }
            }
            unfinishedTasks.remove(fileName);
        }
    }

    /**
     * remove a task
     */
    public void removeUnfinished(String fileName) {
        if (unfinishedTasks != null) {
            unfinishedTasks.remove(fileName);
        }
    }

    /**
     * start downloading all pending tasks
     */
    public synchronized void startAll(Context context) {
        // This runs only after a load has finished and before it has run for that load. A call
        // from startDownload while the loader thread is still working does nothing; the thread
        // itself calls startAll when it ends.
        if (!initialized || started) {
            return;
        }
        DebugLog.log(context, "startAll");
        started = true;
        if (unfinishedTasks != null && unfinishedTasks.size() > 0) {
            Set<String> paths = unfinishedTasks.keySet();
            try {
                // The loop runs over the live key set. Any exception inside the loop ends it and
                // is printed, so the entries after that point are not restarted.
                for (String path : paths) {
                    HistoryVo vo = unfinishedTasks.get(path);
                    if (vo != null) {
                        DebugLog.log(context, "startAll type = " + vo.getType() + " , url = " + vo.getUrl()
                                + " , imageUrl= " + vo.getImgUrl() + " , videoUrl = " + vo.getVideoUrl());
                        DownloadUtils.autoDownloadHistory(context, vo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * load all unfinished tasks from database on a background thread
     */
    public synchronized void loadUnfinished(final Context context) {
        // The flags are reset and the map cleared before the thread starts, so startAll stays
        // blocked until this load completes.
        initialized = false;
        started = false;
        if (unfinishedTasks == null) {
            unfinishedTasks = new HashMap<>();
        }
        unfinishedTasks.clear();
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The database query runs on the new thread, not on the caller's thread.
                        List<HistoryVo> list = HistoryDao.getInstance().findPendingRecords(context);
                        if (list != null && list.size() > 0) {
                            for (HistoryVo vo : list) {
                                if (vo != null) {
                                    DebugLog.log(context, "init no finished type = " + vo.getType() + " , url = " + vo.getUrl()
                                            + " , imageUrl = " + vo.getImgUrl() + " , videoUrl = " + vo.getVideoUrl());
                                    switch (vo.getType()) {
                                        case 8:
                                            FileInfo fileInfo = DownloadUtils.buildFileInfo(context, vo);
                                            for (Note note : fileInfo.noteArray) {
                                                File file = new File(note.isVideo() ? note.getVideoPath(context) : note.getImagePath(context));
                                                if (!file.exists() && unfinishedTasks != null && !unfinishedTasks.containsKey(file.getAbsolutePath())) {
                                                    unfinishedTasks.put(file.getAbsolutePath(), vo);
                                                }
                                            }
                                            break;
                                        default:
                                            File file = new File(DownloadUtils.getHistoryFilePath(context, vo));
                                            if (!file.exists() && unfinishedTasks != null && !unfinishedTasks.containsKey(file.getAbsolutePath())) {
                                                unfinishedTasks.put(file.getAbsolutePath(), vo);
                                            }
                                            break;
                                    }

                                }
                            }
                            // The change event is posted only when at least one entry was loaded.
                            if (unfinishedTasks != null && unfinishedTasks.size() != 0) {
                                EventBus.getDefault().post(new UnfinishedTasksChangedEvent());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Placing this in finally marks the load done and tries startAll even when
                        // the query throws. startAll then waits for the lock, which loadUnfinished
                        // holds only while it starts the thread.
                        initialized = true;
                        startAll(context);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
