/*
 * Works out the app's crash, cache, image and download directories and caches each path in a
 * static field after its first lookup. Each getter prefers a folder under the external storage
 * root when it is mounted, and otherwise uses the app's internal cache directory. It creates the
 * folder if it is missing. After the first call, the cached string is returned even if the storage
 * state changes. The first resolution of the download directory also drops a marker file holding
 * the package name there. clearCache empties the top level of the cache directory.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.dralavia.videodownloaderforinstagram.vo.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceInfo {
	/**
	 * An empty or null value means the path has not been resolved yet. Once set, a path is never
	 * reset.
	 */
	private static String cacheDir;
	private static String imageDir;
	private static String downloadDir;
	private static String crashDir;

	public static String getCrashDir(Context c) {
		if (TextUtils.isEmpty(crashDir)) {
			File file;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Apps that FacebookModeChecker.isMusicApp accepts keep crash files in a separate
				// "crash_fb" folder, so the two modes never share crash output.
				if (FacebookModeChecker.isMusicApp(c)) {
					file = new File(Environment.getExternalStorageDirectory()
							+ "/InstaGet/crash_fb/");
				} else {
					file = new File(Environment.getExternalStorageDirectory()
							+ "/InstaGet/crash/");
				}
			} else {
				file = new File(c.getCacheDir().getAbsolutePath() + "/crash/");
			}
			// The return value of mkdirs is not checked, and the path below is cached either way.
			if (!file.exists()) {
				file.mkdirs();
				if (!file.isDirectory()) {
					file.mkdirs();
				}
			}
			crashDir = file.getAbsolutePath();
		}
		return crashDir;
	}

	public static String getCacheDir(Context c) {

		if (TextUtils.isEmpty(cacheDir)) {
			File file;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				file = new File(Environment.getExternalStorageDirectory()
						+ "/InstaSave/is_cache/");
			} else {
				file = new File(c.getCacheDir().getAbsolutePath() + "/is_cache/");
			}
			if (!file.exists()) {
				file.mkdirs();
				if (!file.isDirectory()) {
					file.mkdirs();
				}
			}
			cacheDir = file.getAbsolutePath();
		}
		return cacheDir;
	}

	public static String getImageDir(Context c) {

		if (TextUtils.isEmpty(imageDir)) {
			File file;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				file = new File(Environment.getExternalStorageDirectory()
						+ "/InstaSave/images/");
			} else {
				file = new File(c.getCacheDir().getAbsolutePath() + "/images/");
			}
			if (!file.exists()) {
				file.mkdirs();
				if (!file.isDirectory()) {
					file.mkdirs();
				}
			}
			imageDir = file.getAbsolutePath();
		}
		return imageDir;
	}

	public static String getFolderName() {
		return "InstaDownload";
	}
	public static String getMarkerFileName() {
		return "comDralaViaInstaget" + ".txt";
	}
	/**
	 * Writes only when the marker is absent. It appends the package name's bytes, and I/O failures
	 * are printed rather than thrown.
	 */
	private static void writeMarkerFile(Context ctx){
		File file = new File(getDownloadDir(ctx),getMarkerFileName());
		if (!file.exists()) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file,true);
				fos.write(ctx.getPackageName().getBytes());
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * This is the only synchronized getter, so concurrent first calls cannot both resolve the path
	 * and write the marker.
	 */
	public static synchronized String getDownloadDir(Context c) {
		if (TextUtils.isEmpty(downloadDir)) {
			File file;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// A user-chosen subfolder name replaces "download". For example, "Videos" resolves
				// to <external root>/<app folder>/Videos/. The internal-storage fallback below
				// ignores this choice.
				if (TextUtils.isEmpty(User.getInstance(c).getDownloadDir())) {
					file = new File(Environment.getExternalStorageDirectory()
							+ "/InstaSave/download/");
				} else {
					file = new File(Environment.getExternalStorageDirectory()
							+ "/InstaSave/" + User.getInstance(c).getDownloadDir()
							+ "/");
				}
			} else {
				file = new File(c.getCacheDir().getAbsolutePath() + "/download/");
			}
			if (!file.exists()) {
				file.mkdirs();
				if (!file.isDirectory()) {
					file.mkdirs();
				}
			}
			downloadDir = file.getAbsolutePath();
			// This call must follow the assignment above. writeMarkerFile calls getDownloadDir,
			// which now returns the cached path instead of recursing.
			writeMarkerFile(c);
		}
		return downloadDir;
	}

	/**
	 * Deletes only direct children. File.delete fails on a non-empty subdirectory, so nested
	 * contents remain.
	 */
	public static void clearCache(Context c) {
		File dir = new File(getCacheDir(c));
		if (dir != null && dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
	}

	public static String getDeviceId(Context c) {
		// ANDROID_ID can be null on some devices, so callers receive "" instead.
		String deviceId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		return deviceId == null ? "" : deviceId;
	}
}
