/*
 * Process-wide holder of one partial wake lock and a map of download tasks keyed by URL.
 * acquireWakeLock takes the lock only if none is held. releaseWakeLock frees it only once no
 * tracked task is in an active FileDownloader status. Callers register tasks with addTask and drop
 * them with removeTask.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps the CPU awake for downloads in the background; lets go once none of its tasks is active.
 */
public class DownloadWakeLock
{
	//存储下载任务的集合
	private HashMap<String, com.liulishuo.filedownloader.BaseDownloadTask> downloadTasks = new HashMap();
	//为后台下载获取wakelock
	private PowerManager.WakeLock wakeLock = null;
	private static DownloadWakeLock instance;

	public static DownloadWakeLock getInstance()
	{
		if (instance == null)
		{
			instance = new DownloadWakeLock();
		}
		return instance;
	}

	public void acquireWakeLock(Context context)
	{
		try
		{
			// A second acquire while a lock exists does nothing, so the lock is never acquired
			// twice.
			if (wakeLock == null)
			{
				PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "instaget_background_run");
				wakeLock.acquire();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void releaseWakeLock()
	{
		try
		{
			// While any tracked task is still active, the release is skipped and the lock stays
			// held.
			if (!hasActiveTasks())
			{
				if ((wakeLock != null) && (wakeLock.isHeld()))
				{
					wakeLock.release();
				}
				// Cleared even if the lock was not held, so the next acquireWakeLock creates a
				// fresh lock.
				wakeLock = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void addTask(String url, com.liulishuo.filedownloader.BaseDownloadTask task)
	{
		if (downloadTasks == null)
		{
			downloadTasks = new HashMap();
		}
		if (!TextUtils.isEmpty(url))
		{
			// A null task, an empty URL or a URL already present is ignored, so the first task
			// added for a URL is kept.
			if ((task != null) && (!downloadTasks.containsKey(url)))
			{
				downloadTasks.put(url, task);
			}
		}
	}

	public void removeTask(String url)
	{
		if ((downloadTasks != null) && (!TextUtils.isEmpty(url)))
		{
			// Finished tasks are kept in the map until removed here; they only stop counting as
			// active.
			downloadTasks.remove(url);
		}
	}

	//判断当前是否有下载任务进行中
	private boolean hasActiveTasks()
	{
		if (downloadTasks != null)
		{
			try
			{
				Iterator it = downloadTasks.keySet().iterator();
				while (it.hasNext())
				{
					String key = (String) it.next();
					com.liulishuo.filedownloader.BaseDownloadTask task = downloadTasks
							.get(key);
					// Active means pending, connected, started, retry or progress; every other
					// status, such as completed, paused or error, lets the lock go.
					if ((task != null) && ((task.getStatus() == FileDownloadStatus.pending) || (task.getStatus() == FileDownloadStatus.connected) || (task.getStatus() == FileDownloadStatus.started) || (task.getStatus() == FileDownloadStatus.retry) || (task
							.getStatus() == FileDownloadStatus.progress)))
					{
						return true;
					}
				}
			}
			catch (Exception e)
			{
				// An exception during the scan is printed and counts as no active task, so the
				// lock may then be released.
				e.printStackTrace();
			}
		}
		return false;
	}
}
