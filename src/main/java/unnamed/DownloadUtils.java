/*
 * Starts, locates, opens and deletes downloaded media for history records and parsed pages, and
 * adds small view, keyboard and intent helpers. Integer type codes choose the behavior throughout:
 * 0 uses image links and save paths, 1 video ones, 8 a list of Note items kept as JSON in the
 * record, and most other codes a generic link and a file named in the download directory. A
 * history record goes through buildFileInfo and getHistoryFilePath, and the resulting paths are
 * then checked, downloaded, opened or removed. The static fields currentActivity and rebootPending
 * are shared by setRebooting, recordActivity and isRecordedActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.nicatsoft.downloadgram.R;
import com.dralavia.videodownloaderforinstagram.activity.EmptyActivity;
import com.dralavia.videodownloaderforinstagram.activity.FunnyAdActivity;
import com.dralavia.videodownloaderforinstagram.activity.ImagePreActivity;
import com.dralavia.videodownloaderforinstagram.activity.MultiPreActivity;
import com.dralavia.videodownloaderforinstagram.service.FloatWindowService;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;
import com.dralavia.videodownloaderforinstagram.vo.HistoryVo;
import com.dralavia.videodownloaderforinstagram.vo.HtmlVo;
import com.dralavia.videodownloaderforinstagram.vo.Note;
import com.dralavia.videodownloaderforinstagram.vo.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class DownloadUtils
{
	/**
	 * Fully qualified class name of the last activity passed to recordActivity; setRebooting
	 * empties it.
	 */
	private static String currentActivity;
	/**
	 * Set by setRebooting and cleared by the next isRecordedActivity call with a non-null
	 * activity, so one check after a reboot request fails.
	 */
	private static boolean rebootPending = false;
	private static boolean stopped = false;

	public static boolean isFirstRun(Context mContext)
	{
		// True while the rate count stored in AppPrefs is still zero.
		return new AppPrefs(mContext).getRateCount() == 0;
	}

	/**
	 * XORs the characters at even indexes 0, 2, 4 and so on, up to index 2*(length/2 - 1), with a
	 * six-character key that repeats by pair index. Odd indexes are left unchanged, and so is the
	 * last character of an odd-length input: a 5-character input changes only indexes 0 and 2.
	 * Applying it twice returns the input, because XOR undoes itself.
	 */
	public static String xorDecode(String input)
	{
		int len = input.length() / 2;
		char[] kb = new char[] { 'K', 'E', 'Y', 'K', 'E', 'Y' };
		char[] decode = input.toCharArray();

		for (int i = 0; i < len; i++)
			decode[i * 2] ^= kb[(i % 6)];
		return new String(decode);
	}

	/**
	 * Rebuilds the tags in the order they appear as '#' words in the title, each as " #tag" with a
	 * leading space. It returns the raw tags when the title has no '#', the tags are empty,
	 * nothing matches or an exception is thrown.
	 */
	public static String reorderTags(Context mContext, String url, String title, String tags)
	{
		String orderTags = "";
		try
		{
			if (!TextUtils.isEmpty(title) && title.contains("#") && !TextUtils.isEmpty(tags))
			{
				String[] items = tags.split("#");
				ArrayList<String> array = new ArrayList();
				for (int i = 0; i < items.length; i++)
				{
					items[i] = items[i].toLowerCase().trim();
					if (!TextUtils.isEmpty(items[i]))
					{
						array.add(items[i]);
					}
				}
				//对标签进行从大到小排序
				Collections.sort(array, new Comparator()
						{
							public int compare(Object o1, Object o2)
							{
								return compareLength((String) o1, (String) o2);
							}

							public int compareLength(String str1, String str2)
							{
								// Negative when str1 is longer, so the longest tags sort first and
								// a title word takes its longest matching prefix: with tags cat
								// and catlovers, the word catlovers matches catlovers, not cat.
								return str2.length() - str1.length();
							}
						});
				String[] titleParts;
				if (((titleParts = title.split("#")) != null) && (titleParts.length > 0))
				{
					// When the title starts with '#', segment 0 is empty and the isEmpty check
					// skips it; otherwise segment 0 is the text before the first '#' and the loop
					// starts at 1.
					for (int i = title.startsWith("#") ? 0 : 1; i < titleParts.length; i++)
					{
						titleParts[i] = titleParts[i].toLowerCase().trim();
						if (!TextUtils.isEmpty(titleParts[i]))
						{
							for (int j = 0; j < array.size(); j++)
							{
								if (titleParts[i].startsWith(array.get(j)))
								{
									orderTags = orderTags + " #" + array.get(j);
									// Removing the matched tag emits each tag at most once and
									// drops tags never found in the title: tags "#cat#catlovers"
									// with title "Nice #catlovers #cat" give " #catlovers #cat".
									array.remove(j);
									break;
								}
							}
						}
					}
				}
			}
			else
			{
				return tags;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			DebugLog.log(mContext, "url = " + url + " , title = " + title + " , tags = " + tags);
			orderTags = tags;
		}
		// Covers a title whose '#' words matched none of the tags.
		if (TextUtils.isEmpty(orderTags))
		{
			orderTags = tags;
		}
		PrettyLogger.log("tags = " + tags);
		PrettyLogger.log("orderTags = " + orderTags);
		return orderTags;
	}

	/**
	 * Does nothing for a null activity. Otherwise it unpauses the floating window service, posts a
	 * CloseEvent on the default EventBus, starts EmptyActivity and logs the caller's from label.
	 */
	public static void rebootApp(Activity c, String from)
	{
		if (c != null)
		{
			FloatWindowService.paused = false;
			//结束activity
			EventBus.getDefault().post(new CloseEvent());
			Intent mIntent = new Intent(c, EmptyActivity.class);
			c.startActivity(mIntent);
			Analytics.logEventWithLabel(c, "reboot app", "" + from, "");
		}
	}

	public static boolean isStopped()
	{
		return stopped;
	}

	/**
	 * Forgets the recorded activity and marks a reboot, so the next isRecordedActivity check
	 * returns false.
	 */
	public static void setRebooting()
	{
		currentActivity = "";
		rebootPending = true;
	}

	public static void recordActivity(Activity c)
	{
		if (c != null)
		{
			currentActivity = c.getClass().getName();
		}
	}

	/**
	 * True only when a name is recorded, no reboot is pending and the class name matches. Each
	 * call with a non-null activity also clears rebootPending, so the flag affects a single check.
	 */
	public static boolean isRecordedActivity(Activity c)
	{
		if (c != null)
		{
			boolean result = (!TextUtils.isEmpty(currentActivity)) && (!rebootPending) && (currentActivity.equals(c.getClass().getName()));
			rebootPending = false;
			return result;
		}
		return false;
	}

	public static String nullToEmpty(String obj)
	{
		if (obj == null)
		{
			return "";
		}
		return obj;
	}

	/**
	 * Saves the history record before starting the download; the target is name inside the device
	 * download directory.
	 */
	public static void startDownload(Context c, String url, String referer, int type, String name)
	{
		//运行并保存下载记录
		HistoryDao.getInstance().saveRecord(c, url, referer, type, name);

		final File file = new File(DeviceInfo.getDownloadDir(c), name);
		DownloadTaskManager.getInstance().startDownload(url, file.getAbsolutePath(), type, true);
	}

	public static void openFile(final Context mActivity, final FileInfo fileInfo)
	{
		// Codes 0 and 3 open the image previewer, 1 and 2 video, 4 audio, 5 the APK installer, 6,
		// 7 and 100 plain text, and 8 the multi-item previewer; any other code does nothing.
		switch (fileInfo.getFileType())
		{
			case 0:
			case 3:
				Intent intent = new Intent(mActivity, ImagePreActivity.class);
				intent.putExtra("fileInfo", fileInfo);
				mActivity.startActivity(intent);
				break;
			case 1:
			case 2:
				//本地相册需要跳转到私有的播放器预览
				if (LocalFileRegistry.getInstance().isPlayable(fileInfo.getFilePath()))
				{
					// Files that the local registry reports as playable open in the in-app
					// preview; the rest go to an external app through a chooser.
					DownloadTools.openPreview(mActivity, fileInfo);
				}
				else
				{
					try
					{
						Intent install = new Intent(Intent.ACTION_VIEW);
						// NEW_TASK lets a non-activity Context start the chooser, and the read
						// grant lets the receiving app open the content URI from getFileUri.
						install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
						//查看文件的打开方式
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
								&& DownloadTools.isPackageInstalled(mActivity, "com.nicatsoft.galaxymusic"))
						{
							// On API 18 and above, the intent is pinned to this one player package
							// when it is installed; otherwise the chooser lists every app that
							// matches.
							install.setPackage("com.nicatsoft.galaxymusic");
						}

						Uri uri = getFileUri(mActivity, new File(fileInfo.getFilePath()));
						install.setDataAndType(uri, "video/*");
						mActivity.startActivity(Intent
								.createChooser(install, mActivity.getString(R.string.open_with)));
					}
					catch (Exception e)
					{
						// Any failure while building or starting the intent is reported to
						// Analytics and swallowed; the audio and text branches below do the same.
						Analytics.logError(mActivity, "FinishedFileAdapter/play", e, false);
						e.printStackTrace();
					}
				}
				break;
			case 4:
				try
				{
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uri = getFileUri(mActivity, new File(fileInfo.getFilePath()));
					install.setDataAndType(uri, "audio/*");
					mActivity.startActivity(Intent
							.createChooser(install, mActivity.getString(R.string.open_with)));
				}
				catch (Exception e)
				{
					Analytics.logError(mActivity, "FinishedFileAdapter/play", e, false);
					e.printStackTrace();
				}
				break;
			case 5:
				installApk(mActivity, fileInfo.getFilePath());
				break;
			case 6:
			case 7:
			case 100:
				try
				{
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri uri = getFileUri(mActivity, new File(fileInfo.getFilePath()));
					install.setDataAndType(uri, "text/plain");
					mActivity.startActivity(
							Intent.createChooser(install, mActivity.getString(R.string.open_with)));
				}
				catch (Exception e)
				{
					Analytics.logError(mActivity, "FinishedFileAdapter/play", e, false);
					e.printStackTrace();
				}
				break;
			case 8:
				Intent multiIntent = new Intent(mActivity, MultiPreActivity.class);
				multiIntent.putExtra("fileInfo", fileInfo);
				mActivity.startActivity(multiIntent);
				break;
		}
	}

	/**
	 * 该方法用于自动为用户下载文件
	 */
	public static void autoDownload(Context c, HtmlVo htmlVo)
	{
		// Whether covers are fetched comes from the user's isDownloadVideoCover setting.
		boolean isAutoDownloadImage = User.getInstance(c).isDownloadVideoCover();
		autoDownloadHtml(c, htmlVo, isAutoDownloadImage);
	}

	/**
	 * @param autoDownloadImage 是否同时自动下载视频的封面图
	 */
	public static void autoDownloadHtml(Context c, HtmlVo htmlVo, boolean autoDownloadImage)
	{
		// Nothing downloads unless imageUrl is set, even for video and multi-item pages; page
		// types other than 0, 1 and 8 are ignored.
		if (htmlVo != null && !TextUtils.isEmpty(htmlVo.imageUrl))
		{
			switch (htmlVo.getType())
			{
				case 0:
					File imageFile = new File(htmlVo.getImagePath(c));
					// Files that already exist are skipped, so calling this again for the same
					// page does not restart finished downloads.
					if (!imageFile.exists())
					{
						DownloadTaskManager.getInstance()
								.startDownload(htmlVo.imageUrl, imageFile.getAbsolutePath(), 0, true);
						//记录自动为用户下载图片
						Analytics.logEventWithLabel(c, "下载页面", "自动为用户下载图片", "");
					}
					break;
				case 1:
					if (autoDownloadImage)
					{
						File imgFile = new File(htmlVo.getImagePath(c));
						if (!imgFile.exists())
						{
							// Cover images pass false as the last startDownload argument, while
							// the main image or video passes true.
							DownloadTaskManager.getInstance()
									.startDownload(htmlVo.imageUrl, imgFile.getAbsolutePath(),
											0, false);
							//记录自动为用户下载图片
							Analytics.logEventWithLabel(c, "下载页面", "自动为用户下载图片", "");
						}
					}

					File videoFile = new File(htmlVo.getVideoPath(c));
					if (!videoFile.exists())
					{
						DownloadTaskManager.getInstance()
								.startDownload(htmlVo.videoUrl, videoFile.getAbsolutePath(), 1, true);
						Analytics.logEventWithLabel(c, "下载页面", "开始为用户自动下载视频", "");
					}
					break;
				case 8:
					// A video note downloads its video and, if allowed, its cover; an image note
					// always downloads its image.
					for (Note note : htmlVo.noteArray)
					{
						if (note.isVideo())
						{
							if (autoDownloadImage)
							{
								File noteImgFile = new File(note.getImagePath(c));
								if (!noteImgFile.exists())
								{
									DownloadTaskManager.getInstance()
											.startDownload(note.getImageUrl(), noteImgFile.getAbsolutePath(),
													0, false);
									Analytics.logEventWithLabel(c, "下载页面", "自动为用户下载图片", "");
								}
							}
							File noteVideoFile = new File(note.getVideoPath(c));
							if (!noteVideoFile.exists())
							{
								DownloadTaskManager.getInstance()
										.startDownload(note.getVideoUrl(), noteVideoFile.getAbsolutePath(),
												1, true);
								Analytics.logEventWithLabel(c, "下载页面", "开始为用户自动下载视频", "");
							}
						}
						else
						{
							File noteImgFile = new File(note.getImagePath(c));
							if (!noteImgFile.exists())
							{
								DownloadTaskManager.getInstance()
										.startDownload(note.getImageUrl(), noteImgFile.getAbsolutePath(),
												0, true);
								Analytics.logEventWithLabel(c, "下载页面", "自动为用户下载图片", "");
							}
						}
					}
					break;
			}
		}
	}

	/**
	 * 该方法用于自动为用户下载历史文件
	 */
	public static void autoDownloadHistory(Context c, HistoryVo historyVo)
	{
		// A null record is the only early exit, and unlike autoDownloadHtml, video records here
		// never fetch a cover.
		if (historyVo != null)
		{
			switch (historyVo.getType())
			{
				case 0:
					File imgFile = new File(getHistoryFilePath(c, historyVo));
					if (!imgFile.exists())
					{
						DownloadTaskManager.getInstance()
								.startDownload(historyVo.getImgUrl(), imgFile.getAbsolutePath(),
										0, true);
						//记录自动为用户下载图片
						Analytics.logEventWithLabel(c, "下载页面", "自动为用户下载图片", "");
					}
					break;
				case 1:
					File videoFile = new File(getHistoryFilePath(c, historyVo));
					if (!videoFile.exists())
					{
						DownloadTaskManager.getInstance()
								.startDownload(historyVo.getVideoUrl(), videoFile.getAbsolutePath(),
										1, true);
						Analytics.logEventWithLabel(c, "下载页面", "开始为用户自动下载视频", "");
					}
					break;
				case 8:
					// The notes come from the JSON array stored in the record's video URL, which
					// buildFileInfo parses.
					FileInfo fileInfo = buildFileInfo(c, historyVo);
					for (Note note : fileInfo.noteArray)
					{
						if (note.isVideo())
						{
							File noteVideoFile = new File(note.getVideoPath(c));
							if (!noteVideoFile.exists())
							{
								DownloadTaskManager.getInstance()
										.startDownload(note.getVideoUrl(), noteVideoFile.getAbsolutePath(),
												1, true);
								Analytics.logEventWithLabel(c, "下载页面", "开始为用户自动下载视频", "");
							}
						}
						else
						{
							File noteImgFile = new File(note.getImagePath(c));
							if (!noteImgFile.exists())
							{
								DownloadTaskManager.getInstance()
										.startDownload(note.getImageUrl(), noteImgFile.getAbsolutePath(),
												0, true);
								Analytics.logEventWithLabel(c, "下载页面", "自动为用户下载图片", "");
							}
						}
					}
					break;
				default:
					// Other types download the generic URL and pass on the record's own type code.
					File otherFile = new File(getHistoryFilePath(c, historyVo));
					if (!otherFile.exists())
					{
						DownloadTaskManager.getInstance()
								.startDownload(historyVo.getUrl(), otherFile.getAbsolutePath(),
										historyVo.getType(), true);
						Analytics.logEventWithLabel(c, "下载页面", "自动为用户下载其他类型文件", "");
					}
					break;
			}
		}
	}

	/**
	 * 该方法用于判断某个历史记录对应的文件是否存在
	 */
	public static boolean isHistoryFileExists(Context c, HistoryVo history)
	{
		// Null gives false. For type 8, every note's file must exist: the video path for a video
		// note and the image path otherwise, so an empty note list gives true. A type 8 record
		// whose JSON was empty or invalid becomes type 0 in buildFileInfo, so the default branch
		// checks its cover image path instead.
		boolean bResult = false;
		if (history != null)
		{
			bResult = true;
			FileInfo fileInfo = buildFileInfo(c, history);
			switch (fileInfo.getFileType())
			{
				case 8:
					for (Note note : fileInfo.noteArray)
					{
						File noteFile;
						if (note.isVideo())
						{
							noteFile = new File(note.getVideoPath(c));
						}
						else
						{
							noteFile = new File(note.getImagePath(c));
						}
						if (!noteFile.exists())
						{
							bResult = false;
							break;
						}
					}
					break;
				default:
					File file = new File(fileInfo.getFilePath());
					if (!file.exists())
					{
						bResult = false;
					}
			}
		}
		return bResult;
	}

	/**
	 * Copies the record's fields into a FileInfo, with size 0 when the file is missing.
	 */
	public static FileInfo buildFileInfo(Context c, HistoryVo vo)
	{
		FileInfo info = new FileInfo();
		String path = getHistoryFilePath(c, vo);
		File file = new File(path);
		if (file.exists())
		{
			info.setFileSize(file.length());
		}
		else
		{
			info.setFileSize(0);
		}
		info.setFileName(file.getName());
		info.setFilePath(file.getAbsolutePath());
		info.setFileType(vo.getType());
		info.setDownloadLink(vo.getUrl());
		info.setImageLink(vo.getImgUrl());
		info.setVideoLink(vo.getVideoUrl());
		info.setResLink(vo.getResLink());
		info.setTitle(vo.getTitle());
		info.setHashTag(vo.getHashTags());
		info.setDate(vo.getDate());
		info.setDownloadState(vo.getDownloadState());
		// For type 8, the video URL field holds a JSON array of notes. An empty array or a
		// JSONException downgrades the type to 0, so callers treat the record as a single image.
		if (info.getFileType() == 8)
		{
			try
			{
				JSONArray arr = new JSONArray(vo.getVideoUrl());
				if (arr.length() == 0)
				{
					info.setFileType(0);
				}
				else
				{
					for (int i = 0; i < arr.length(); i++)
					{
						Note note = new Note();
						note.parseJsonFromDb(arr.getJSONObject(i));
						info.noteArray.add(note);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				info.setFileType(0);
			}
		}
		return info;
	}

	/**
	 * Types 0 and 8 both resolve to the image save path of the image URL, type 1 to the video save
	 * path, and others to fileName inside the download directory.
	 */
	public static String getHistoryFilePath(Context c, HistoryVo vo)
	{
		String path = "";
		switch (vo.getType())
		{
			case 0:
				path = DownloadTools.getImageSavePath(c, vo.getImgUrl());
				break;
			case 1:
				path = DownloadTools.getVideoSavePath(c, vo.getVideoUrl());
				break;
			case 8:
				path = DownloadTools.getImageSavePath(c, vo.getImgUrl());
				break;
			default:
				File file = new File(DeviceInfo.getDownloadDir(c), vo.getFileName());
				path = file.getAbsolutePath();
		}
		return path;
	}

	/**
	 * 根据文件类型获取对应的下载地址
	 */
	public static String getLinkForType(FileInfo fileInfo)
	{
		// Mirrors getHistoryFilePath: the video link for 1, the image link for 0 and 8, the
		// download link otherwise.
		String link = "";
		switch (fileInfo.getFileType())
		{
			case 1:
				link = fileInfo.getVideoLink();
				break;
			case 0:
			case 8:
				link = fileInfo.getImageLink();
				break;
			default:
				link = fileInfo.getDownloadLink();
				break;
		}
		return link;
	}

	/**
	 * 删除文件的方法，要针对不同的文件类型删除不同的东西
	 */
	public static void deleteFile(Context c, FileInfo fileInfo)
	{
		// After removing the files for the type, it always posts a LongStringHolder with the date
		// and download link, clears the clipboard if it holds that link, deletes the history row
		// by date and releases the wake lock. Unknown type codes skip only the file removal.
		switch (fileInfo.getFileType())
		{
			case 0:
				removeDownload(c, fileInfo.getImageLink(), DownloadTools.getImageSavePath(c, fileInfo.getImageLink()));
				break;
			case 1:
				//如果是下载下来的视频，则将视频和封面图都删除
				removeDownload(c, fileInfo.getVideoLink(), DownloadTools.getVideoSavePath(c, fileInfo.getVideoLink()));
				removeDownload(c, fileInfo.getImageLink(), DownloadTools.getImageSavePath(c, fileInfo.getImageLink()));
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 100:
				removeDownload(c, fileInfo.getDownloadLink(), fileInfo.getFilePath());
				break;
			case 8:
				// Each note's image is removed, and a video note's video as well.
				for (Note note : fileInfo.noteArray)
				{
					removeDownload(c, note.getImageUrl(), note.getImagePath(c));
					//如果是视频，则同时删除掉视频
					if (note.isVideo())
					{
						removeDownload(c, note.getVideoUrl(), note.getVideoPath(c));
					}
				}
				break;
		}
		//移除已下载名单
		EventBus.getDefault().post(new LongStringHolder(fileInfo.getDate(), fileInfo.getDownloadLink()));
		//检测剪切板里是否有该链接，如果有则删除剪切板
		if (TextUtils.equals(DownloadTools.getClipboardText(c), fileInfo.getDownloadLink()))
		{
			((android.content.ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText("url", ""));
		}
		HistoryDao.getInstance().deleteByDate(c, fileInfo.getDate());
		DownloadWakeLock.getInstance().releaseWakeLock();
	}

	/**
	 * A finished file is deleted and removed from the gallery. Otherwise the task is paused by the
	 * id generated from url and path, so it matches only if the same pair started it, and its temp
	 * file is deleted. Either way, the path leaves the wake-lock and unfinished-task trackers.
	 */
	private static void removeDownload(Context c, String url, String path)
	{
		File delFile = new File(path);
		if (delFile.exists())
		{
			delFile.delete();
			DownloadTools.deleteFromGallery(c, delFile.getAbsolutePath());
		}
		else
		{
			com.liulishuo.filedownloader.FileDownloader.getImpl().pause(com.liulishuo.filedownloader.util.FileDownloadUtils.generateId(url, path));
			File tempFile = new File(com.liulishuo.filedownloader.util.FileDownloadUtils.getTempPath(path));
			if (tempFile.exists())
			{
				tempFile.delete();
			}
		}
		DownloadWakeLock.getInstance().removeTask(delFile.getAbsolutePath());
		//删除未完成下载文件里的记录
		UnfinishedTaskTracker.getInstance().removeUnfinished(path);
	}

	/**
	 * Any Exception or Error from the input method service is printed and swallowed.
	 */
	public static void hideKeyboard(Context c, View v)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Error e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * getPackageInfo throws for a package that is not installed, which maps to false.
	 */
	public static boolean isPackageInstalled(Context c, String packagename)
	{
		try
		{
			c.getPackageManager().getPackageInfo(packagename, 0);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * From API 24, INSTALL_PACKAGE is sent with a content URI and a read grant, since file URIs
	 * cannot be shared across apps there. Older versions view the file URI with the APK MIME type.
	 * Failures are printed and swallowed.
	 */
	private static void installApk(final Context c, String path)
	{
		try
		{
			File file = new File(path);
			Uri uri = getFileUri(c, file);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				Intent install = new Intent("android.intent.action.INSTALL_PACKAGE");
				install.setData(uri);
				install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				c.startActivity(install);
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				c.startActivity(intent);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Error e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 对输入的文本中的某些特定内容进行染色，例如#号、@等等
	 */
	public static SpannableString getColorText(Context mContext, String text, String hashTags)
	{
		// Three passes color the text with the same span color: '#' words found by the regex, the
		// given tags, and '@' mentions. An exception skips the later passes but keeps the spans
		// already set.
		SpannableString spannableString = new SpannableString(text);
		try
		{
			int start, end;
			if (text.contains("#"))
			{
				// A match includes the whitespace character before '#', so the span starts one
				// character early, except at the start of the text.
				Pattern hashTagPattern = Pattern.compile("(?:^|\\s|$)#[\\p{L}0-9_]*");
				Matcher m = hashTagPattern.matcher(text);
				while (m.find())
				{
					start = m.start();
					end = m.end();
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#003569"));
					spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			if (!TextUtils.isEmpty(hashTags))
			{
				Log.e("title =", text);
				Log.e("tags =", hashTags);
				String spaceString = text.toLowerCase();
				// Tags "#Cat #dog" split into "", "Cat " and "dog", then become "#", "#cat" and
				// "#dog"; the length check skips the lone "#".
				String[] items = hashTags.trim().split("#");
				for (int i = 0; i < items.length; i++)
				{
					items[i] = ("#" + items[i].trim().toLowerCase());
					Log.e("tag =", items[i]);
					if (items[i].length() != 1)
					{
						// Matching runs on the lowercased text, and only the first and last
						// occurrences of each tag are colored; occurrences in between are not.
						start = spaceString.indexOf(items[i]);
						if (start >= 0)
						{
							ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#003569"));
							spannableString.setSpan(colorSpan, start, start + items[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							end = spaceString.lastIndexOf(items[i]);
							if ((end >= 0) && (start != end))
							{
								colorSpan = new ForegroundColorSpan(Color.parseColor("#003569"));
								spannableString.setSpan(colorSpan, end, end + items[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
					}
				}
			}
			if (text.contains("@"))
			{
				// Mentions may also follow a period, and as above, the span includes that
				// preceding character.
				Pattern atSymbolPattern = Pattern.compile("(?:^|\\s|$|[.])@[\\p{L}0-9_]*");
				Matcher m = atSymbolPattern.matcher(text);
				while (m.find())
				{
					start = m.start();
					end = m.end();
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#003569"));
					spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Analytics.logError(mContext, "Utils/getColorText", e, false);
		}
		return spannableString;
	}

	/**
	 * While the stub is still in the layout and hidden, making it visible inflates it and the stub
	 * removes itself. Later calls find no stub and show the inflated view by viewId instead.
	 */
	public static void showView(View v, int stubId, int viewId)
	{
		ViewStub stub = v.findViewById(stubId);
		if ((stub != null) && (!stub.isShown()))
		{
			stub.setVisibility(View.VISIBLE);
		}
		else
		{
			View view = v.findViewById(viewId);
			if ((view != null) && (!view.isShown()))
			{
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Acts only after the stub has been inflated and stubId is no longer found; an uninflated stub
	 * is already hidden and is left alone.
	 */
	public static void hideView(View v, int stubId, int viewId)
	{
		ViewStub stub = v.findViewById(stubId);
		if (stub == null)
		{
			View view = v.findViewById(viewId);
			if ((view != null) && (view.isShown()))
			{
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Replaces the menu item with the inflated bulb layout, opens FunnyAdActivity on a click and
	 * loops the index_bulb animation on the background image forever. The icon view only has to
	 * exist, and errors go to CrashReporter.
	 */
	public static void setupLightHouseMenu(final Activity activity, MenuItem item)
	{
		try
		{
			//启动首页的动画效果
			View ani_bg = activity.getLayoutInflater().inflate(R.layout.light_house_bulb_animation, null);
			if (ani_bg != null)
			{
				ImageView img_bg = ani_bg.findViewById(R.id.ani_bg);
				ImageView img_light = ani_bg.findViewById(R.id.ani_icon);
				if ((img_bg != null) && (img_light != null))
				{
					item.setActionView(ani_bg);
					ani_bg.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							activity.startActivity(new Intent(activity, FunnyAdActivity.class));
						}
					});
					img_bg.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(activity, R.anim.index_bulb);
					anim.setRepeatMode(Animation.RESTART);
					anim.setRepeatCount(Animation.INFINITE);
					img_bg.startAnimation(anim);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			CrashReporter.getInstance().report(activity, e);
		}
	}

	/**
	 * From API 24, builds a FileProvider content URI whose authority is the package name plus
	 * ".fileprovider", so package "a.b" gives "a.b.fileprovider". Older versions use a plain file
	 * URI.
	 */
	public static Uri getFileUri(Context c, File file)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			return FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	public static boolean isOreoOrLater()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}
}
