/*
 * Static helpers used around downloading: they build save paths and collision-free file names in
 * the download directory, read and write the clipboard, query package and version data, and start
 * share, preview, launch and feedback intents. Naming flows from guessFileName through
 * sanitizeFileName into generateUniqueFileName, which then probes the download directory, the
 * downloader's temp paths and HistoryDao until a free name turns up. The only shared state is
 * sVersion, a cached version string. Many intent helpers catch and print their exceptions, so a
 * failed start is not reported to the caller.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.nicatsoft.downloadgram.R;
import com.dralavia.videodownloaderforinstagram.activity.PromoInshotActivity;
import com.dralavia.videodownloaderforinstagram.activity.VideoPreActivity;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;
import com.dralavia.videodownloaderforinstagram.vo.Note;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Helper class for download management.
 * <p/>
 * This class contains utility methods for generating file names,
 * handling file operations, managing clipboard content, and more.
 */
public class DownloadTools {
    /**
     * Cached result of getVersionName; empty until the first successful build, after which the
     * assets and package manager are not read again for the life of the process.
     */
    private static String sVersion;

    /**
     * Clears or sets the fullscreen flag of the activity's window.
     *
     * @param activity       The activity whose window is changed.
     * @param exitFullscreen If true, the fullscreen flag is cleared.
     *                       Otherwise the fullscreen flag is set.
     */
    public static void setFullscreen(Activity activity, boolean exitFullscreen) {
        // Both branches read the current attributes and change only FLAG_FULLSCREEN, so other
        // window flags survive; passing true removes fullscreen and passing false applies it. Any
        // exception is printed and ignored.
        try {
            if (exitFullscreen) {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(attrs);
            } else {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy the text to the clipboard
     *
     * @param context
     * @param label   the label to be written to the clip data description
     * @param content the text to be written to the clip data
     */
	public static void copyToClipboard(Context context, String label, String content) {
        // Does nothing when either the label or the text is null or empty, so callers may pass an
        // optional title without checking it first.
        if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(content)) {
            try {
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(label, content);
                clipboard.setPrimaryClip(clip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the clipboard's current text, or an empty string when there is none or the lookup
     * fails; a null manager is replaced by the system clipboard service, which is how
     * getClipboardText calls it. Being static synchronized, it shares the DownloadTools class lock
     * with getClipboardText and getClipboardLabel, so the three never run at the same time.
     */
    public synchronized static String readClipboardText(Context mContext, ClipboardManager mClipboardManager) {
        String clipboard = "";
        try {
            if (mClipboardManager == null) {
                mClipboardManager = (ClipboardManager) mContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);
            }
            CharSequence text = mClipboardManager.getText();
            if (text == null) {
                clipboard = "";
            } else {
                clipboard = text.toString();
            }
        } catch (Exception e) {
            // Failures go to CrashReporter, and this call still returns the empty string set
            // above.
            CrashReporter.getInstance().report(mContext, e);
            e.printStackTrace();
        }
        return clipboard;
    }

    public synchronized static String getClipboardText(Context mContext) {
        // Passes a null manager so readClipboardText fetches the system one; the nested call
        // re-enters the class lock already held here, which Java monitors allow.
        return readClipboardText(mContext, null);
    }

    /**
     * Reads the label from clip data
     *
     * @param mContext the context
     * @return the clip data label
     */
    public static synchronized String getClipboardLabel(Context mContext) {
        try {
            // get text ClipboardManager
            ClipboardManager clipboard = (ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Any exception in this chain, for example when there is no primary clip, is caught
            // below and yields an empty string.
            CharSequence label = clipboard.getPrimaryClip().getDescription()
                    .getLabel();
            if (label == null) {
                return "";
            } else {
                return label.toString();
            }
        } catch (Exception e) {
            Analytics.logError(mContext, "tools-getStringFromClipboard",
                    e, false);
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Get the version code of the application.
     *
     * @param context The application context.
     * @return The version code of the application, or 0 if it cannot be read.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Only versionCode is read from the returned PackageInfo; the GET_CONFIGURATIONS flag
            // asks for data this method does not use.
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Get the version name of the application, followed by the "version" entry
     * of the config.properties asset when present.
     *
     * @param context The application context.
     * @return The version text of the application.
     */
    public static String getVersionName(Context context) {
        // Builds the string once; if anything below throws before sVersion is assigned, sVersion
        // keeps its old value, this call returns that value, and the next call tries again.
        if (TextUtils.isEmpty(sVersion)) {
            try {
                Properties mProperties = new Properties();
                InputStream inStream = null;
                // A missing or unreadable config.properties is logged and leaves mProperties
                // empty, so only the suffix is lost rather than the whole string; the stream is
                // closed in finally either way.
                try {
                    inStream = context.getAssets().open("config.properties");
                    mProperties.load(inStream);
                } catch (IOException e) {
                    Analytics.logError(context, "maintab-getversion-IOException", e, false);
                    e.printStackTrace();
                } finally {
                    if (inStream != null) {
                        inStream.close();
                    }
                }
                String version = "";
                if (mProperties.containsKey("version")) {
                    version = mProperties.getProperty("version");
                }
                // The property is appended with no separator: versionName X with property value Y
                // gives Version XY, and without the property the text is Version X.
                sVersion = "Version "
                        + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + version;
            } catch (Exception e) {
                Analytics.logError(context, "maintab-getversion-Exception", e, false);
                e.printStackTrace();
            }
        }
        return sVersion;


    }

    /**
     * Get the save path of an image.
     *
     * @param context The application context.
     * @param url     The url of the image.
     * @return The save path of the image.
     */
    public static String getImageSavePath(Context context, String url) {
        // The match is a substring test anywhere in the url, so a.jpeg?x=1 or a url with .jpg in a
        // folder name both get .jpg, and every other url gets .png.
        if (url != null && (url.contains(".jpg") || url.contains(".jpeg"))) {
            return buildSavePath(context, url, ".jpg");
        }
        return buildSavePath(context, url, ".png");
    }

    /**
     * Get the save path of a video.
     *
     * @param context The application context.
     * @param url     The url of the video.
     * @return The save path of the video.
     */
    public static String getVideoSavePath(Context context, String url) {
        return buildSavePath(context, url, ".mp4");
    }

    /**
     * Names the file by Md5Helper.md5 of the url plus the given extension inside
     * DeviceInfo.getDownloadDir, so one url maps to one path for a given extension and directory.
     */
    private static String buildSavePath(Context context, String url, String extension) {
        String fileName = Md5Helper.md5(url);
        return DeviceInfo.getDownloadDir(context) + "/" + fileName + extension;
    }

	/**
	 * Without a guessed name it uses the sanitized tempTimeName, or Md5Helper.md5 of the url when
	 * that is empty, and appends LocalFileRegistry's extension for fileType. With a guessed name
	 * shorter than 10 characters and a tempTimeName it prefixes the sanitized tempTimeName;
	 * otherwise it sanitizes the guessed name. Example: tempTimeName my clip and guessed name
	 * v.mp4 (5 characters) give my-clip_v.mp4.
	 */
	public static String generateUniqueFileName(Context context, String url, int fileType, String mimeType,
                                                String contentDisposition, String tempTimeName) {
        String fileName = guessFileName(url, mimeType, contentDisposition);
        String result = "";
        if (TextUtils.isEmpty(fileName)) {
            result = tempTimeName;
            if (TextUtils.isEmpty(result)) {
                result = Md5Helper.md5(url);
            } else {
                result = sanitizeFileName(result);
            }

            result += LocalFileRegistry.getInstance().getExtension(fileType);
        } else {
            if (!TextUtils.isEmpty(tempTimeName) && fileName.length() < 10) {
                // Only tempTimeName is sanitized in this branch; the guessed part is kept as
                // guessFileName produced it.
                result = sanitizeFileName(tempTimeName) + "_" +  fileName;
            } else {
                result = sanitizeFileName(fileName);
            }
        }

        // A name counts as taken when the final file exists, when the downloader's temp file for
        // that path from FileDownloadUtils.getTempPath exists, or when HistoryDao already records
        // it, so neither an in-progress nor a recorded download is reused.
        File actualFile = new File(DeviceInfo.getDownloadDir(context), result);
        File tempFile = new File(FileDownloadUtils.getTempPath(actualFile.getAbsolutePath()));
        String fileNameWithoutExt = actualFile.getName();
        // Splits at the last dot so any suffix goes before the extension: my-clip_v.mp4 gives base
        // my-clip_v and extension .mp4.
        int index = fileNameWithoutExt.lastIndexOf(".");
        String baseFileName = fileNameWithoutExt.substring(0, index);
        String extensionName = fileNameWithoutExt.substring(index, fileNameWithoutExt.length());
        int i = 0;
        // append a timestamp until no file, temp file or history entry uses the name
        while (actualFile.exists() || tempFile.exists() || HistoryDao.getInstance().existsByFileName(context, actualFile.getName())) {
            // Candidates are base_N.ext where N is the current epoch seconds plus the attempt
            // count i; the clock is read on every pass, so N keeps rising even within one second.
            // The first candidate that passes all three checks becomes the result; if the starting
            // name was free the loop never runs and result is unchanged.
            actualFile = new File(DeviceInfo.getDownloadDir(context), baseFileName + "_" + (System.currentTimeMillis() / 1000 + i) + extensionName);
            tempFile = new File(FileDownloadUtils.getTempPath(actualFile.getAbsolutePath()));
            if (!actualFile.exists() && !tempFile.exists() && !HistoryDao.getInstance().existsByFileName(context, actualFile.getName())) {
                result = actualFile.getName();
                break;
            }
            i++;
        }
        return result;
    }

    /**
     * Replaces ? * $ & / : space < > and | with a hyphen and drops double and single quotes, so a
     * b:"c" becomes a-b-c.
     */
    private static String sanitizeFileName(String fileName) {
        String result;
        result = fileName.replace("?", "-");
        result = result.replace("*", "-");
        result = result.replace("$", "-");
        result = result.replace("&", "-");
        result = result.replace("\"", "");
        result = result.replace("/", "-");
        result = result.replace(":", "-");
        result = result.replace(" ", "-");
        result = result.replace("<", "-");
        result = result.replace(">", "-");
        result = result.replace("|", "-");
        result = result.replace("\'", "");
        return result;
    }

    /**
     * Guess the file name based on URL, mime type, and content disposition.
     *
     * @param url              The download URL.
     * @param mimeType         The mime type of the file.
     * @param contentDisposition The content disposition header.
     * @return The guessed file name.
     */
    private static String guessFileName(String url, String mimeType, String contentDisposition) {
        // Starts from Android's URLUtil.guessFileName, then reconciles the extension with
        // mimeType: if MimeTypeMap maps the current extension to mimeType the name is kept,
        // otherwise the extension MimeTypeMap suggests for mimeType replaces it. Example: v.bin
        // with video/mp4 becomes v.mp4. A null or empty mimeType, no dot, or a dot at index 0 or 1
        // leaves the guess untouched.
        String result = URLUtil.guessFileName(url, contentDisposition, mimeType);
        int expectedDotPos = result.lastIndexOf('.');
        if (mimeType != null && !mimeType.isEmpty() && expectedDotPos > 1 && expectedDotPos < result.length()) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String fileName = result.substring(0, expectedDotPos);
            String extensionName = result.substring(expectedDotPos + 1);
            if (mimeType.equals(mimeTypeMap.getMimeTypeFromExtension(extensionName))) {
                result = fileName + "." + extensionName;
            } else {
                String suggestExtension = mimeTypeMap.getExtensionFromMimeType(mimeType);
                // When MimeTypeMap knows no extension for mimeType, the original extension is
                // kept.
                if (suggestExtension != null && !suggestExtension.equals(extensionName)) {
                    result = fileName + "." + suggestExtension;
                }
            }
        }
        return result;
    }

    /**
     * Get the extension of the given URL.
     *
     * @param url The URL to get the extension from.
     * @return The extension of the URL.
     */
    public static String getUrlExtension(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The fragment and then the query are cut only when their marker is past index 0; the
            // text after the last slash is the file name, or the whole string when there is no
            // slash.
            int fragment = url.lastIndexOf('#');
            if (fragment > 0) {
                url = url.substring(0, fragment);
            }

            int query = url.lastIndexOf('?');
            if (query > 0) {
                url = url.substring(0, query);
            }

            int filenamePos = url.lastIndexOf('/');
            String filename =
                    0 <= filenamePos ? url.substring(filenamePos + 1) : url;

            if (!filename.isEmpty() &&
                    (Pattern.matches("[a-zA-Z_0-9\\.\\-\\(\\)\\%]+", filename) || filename.contains("."))) {
                int dotPos = filename.lastIndexOf('.');
                if (0 <= dotPos) {
                    return filename.substring(dotPos + 1);
                }
            }
        }
        return "";
    }

    /**
     * Converts dp to pixel.
     *
     * @param dp      The dp value to be converted.
     * @param context The context used to get the resources.
     * @return The corresponding pixel value.
     */
    public static int dpToPx(final Context context, final float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: density
        // 2.0 and 10.3 dp give 20.6 + 0.5 = 21.1, so 21.
        return (int) (context.getResources().getDisplayMetrics().density
                * dp + 0.5f);
    }

    /**
     * Checks if a package is installed on the device.
     *
     * @param context     the context used to get the package manager
     * @param packageName the name of the package to check
     * @return true if the package is installed, false otherwise
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null or empty name is reported as not installed without asking the package manager;
        // only NameNotFoundException counts as absent, so other exceptions reach the caller.
        boolean isInstalled = false;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return isInstalled;
    }

    /**
     * Sends an email to the feedback address with a request for new feature.
     *
     * @param context The Context of the application.
     */
    public static void sendFeedbackEmail(Context context) {
        try {
            // The subject string depends on FacebookModeChecker.isVideoDownloaderApp, and the
            // intent is pinned to a mail package when MailAppChecker reports one installed,
            // checked in the order shown.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            if (FacebookModeChecker.isVideoDownloaderApp(context)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.mail_title_request_new_feature));
            } else {
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.request_new_feature));
            }
            if (MailAppChecker.getInstance().isGmailInstalled(context)) {
                intent.setPackage("com.google.android.gm");
            } else if (MailAppChecker.getInstance().isEmailInstalled(context)) {
                intent.setPackage("com.android.email");
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // When the pinned package cannot handle the intent, the send is retried with no
            // package so any handler can take it, and always with the
            // mail_title_request_new_feature subject.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.mail_title_request_new_feature));
            context.startActivity(intent);
        }
    }

    /**
     * When FacebookModeChecker.isVideoDownloaderApp is true no dialog appears and the file goes
     * straight to the first share target, with isInstagram true. Otherwise a bottom sheet offers
     * two rows; each row dismisses the sheet first and then either shares to its package or shows
     * a not-installed toast.
     */
    public static void showRepostDialog(final Context context, final String path, final boolean isVideo, final String title) {
        if (FacebookModeChecker.isVideoDownloaderApp(context)) {
            shareToApp(context, path, isVideo, title, true);
        } else {
            final BottomSheetDialog dialog = new BottomSheetDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_repost_content, null);
            LinearLayout instaLayout = view.findViewById(R.id.repost_instagram_layout);
            LinearLayout facebookLayout = view.findViewById(R.id.repost_facebook_layout);
            dialog.setContentView(view);
            dialog.show();
            instaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (isPackageInstalled(context, "com.instagram.android")) {
                        shareToApp(context, path, isVideo, title, true);
                    } else {
                        ToastUtils.showToast(context, context.getString(R.string.not_install_instagram_tip), Toast.LENGTH_SHORT);
                    }
                }
            });
            facebookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (isPackageInstalled(context, "com.facebook.katana")) {
                        shareToApp(context, path, isVideo, title, false);
                    } else {
                        ToastUtils.showToast(context, context.getString(R.string.not_install_facebook_tip), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    private static void shareToApp(Context context, String path, boolean isVideo, String title, boolean isInstagram) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isInstagram) {
                intent.setPackage("com.instagram.android");
            } else {
                intent.setPackage("com.facebook.katana");
            }
            Uri contentUri = DownloadUtils.getFileUri(context, new File(path));
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            if (isVideo) {
                intent.setType("video/*");
            } else {
                intent.setType("image/*");
            }
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.history_item_share)));
            // The title goes to the clipboard after the chooser is started, and only when it is
            // non-empty; copyToClipboard also ignores empty input.
            if (!TextUtils.isEmpty(title)) {
                copyToClipboard(context, "title", title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares a file with other applications.
     *
     * @param context the context
     * @param info    the file info to be shared
     */
    public static void shareFileInfo(Context context, FileInfo info) {
        try {
            // File type 8 is shared as ACTION_SEND_MULTIPLE with one Uri per entry of
            // info.noteArray, taking the video path for video notes and the image path otherwise;
            // every other type sends the single file at getFilePath with a MIME type picked by the
            // switch below.
            if (info.getFileType() == 8) {
                Intent multiShareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                multiShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                multiShareIntent.setType("*/*");
                String text = info.getTitle() + "\n\n" + info.getDownloadLink();
                multiShareIntent.putExtra(Intent.EXTRA_TEXT, text);
                ArrayList<Uri> mArrayList = new ArrayList<>();
                Uri contentUri;
                for (Note note : info.noteArray) {
                    if (note.isVideo()) {
                        contentUri = DownloadUtils.getFileUri(context, new File(note.getVideoPath(context)));
                    } else {
                        contentUri = DownloadUtils.getFileUri(context, new File(note.getImagePath(context)));
                    }
                    mArrayList.add(contentUri);
                }
                multiShareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mArrayList);
                context.startActivity(Intent.createChooser(
                        multiShareIntent, context.getString(R.string.history_item_share)));
            } else {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                switch (info.getFileType()) {
                    case 0:
                    case 3:
                        shareIntent.setType("image/*");
                        break;
                    case 1:
                    case 2:
                        shareIntent.setType("video/*");
                        break;
                    case 4:
                        shareIntent.setType("audio/*");
                        break;
                    case 5:
                        shareIntent.setType("apk/*");
                        break;
                    default:
                        shareIntent.setType("*/*");
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, DownloadUtils.getFileUri(context, new File(info.getFilePath())));
                // Both branches attach the title and download link as EXTRA_TEXT separated by a
                // blank line; any exception, including from the Uri lookup, is printed and nothing
                // is shared.
                shareIntent.putExtra(Intent.EXTRA_TEXT, info.getTitle() + "\n\n" + info.getDownloadLink());
                context.startActivity(Intent.createChooser(shareIntent, context
                        .getString(R.string.history_item_share)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launchApp(Context context, String packageName) {
        try {
            // getLaunchIntentForPackage returns null for a package with no launcher entry; the
            // exception that follows is caught below, so nothing starts.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String escapeSqlQuote(String word) {
        // Doubles each single quote for use inside a single-quoted SQL literal: it's becomes
        // it''s.
        return word.replace("'", "''");
    }

    public static boolean isAppAvailable(Context context, String url) {
        // A null url is rejected before WebConfig.isSupportedUrl is asked.
        if (url == null) {
            return false;
        }
        if (WebConfig.isSupportedUrl(context, url)) {
            return true;
        }
        return false;
    }

    public static int checkAppAvailable(Context context, String url) {
        // Maps the check to a status code: 0 when the url is supported, -1 otherwise.
        if (isAppAvailable(context, url)) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Scans the media file for updating the media database.
     *
     * @param mContext - Context of the application.
     * @param path     - Path of the media file to be scanned.
     */
    public static void scanMediaFile(Context mContext, String path) {
        // Only paths LocalFileRegistry classifies as video, image or audio are announced, through
        // a scan broadcast carrying a file Uri; other paths are ignored.
        if (LocalFileRegistry.getInstance().isVideoFile(path) || LocalFileRegistry.getInstance().isImageFile(path) || LocalFileRegistry.getInstance().isAudioFile(path)) {
            try {
                Uri contentUri = Uri.fromFile(new File(path));
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes a file from the gallery.
     *
     * @param context the application context
     * @param path    the path of the file to be deleted
     */
    public static void deleteFromGallery(Context context, String path) {
        if (LocalFileRegistry.getInstance().isVideoFile(path) || LocalFileRegistry.getInstance().isImageFile(path) || LocalFileRegistry.getInstance().isAudioFile(path)) {
            // On KITKAT and older the MediaStore row whose DATA column equals path is deleted
            // directly; newer versions only get a rescan of the path through scanMediaFile. Paths
            // that are not media are skipped in both cases.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                try {
                    context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore
                            .MediaColumns.DATA + "=?", new String[]{path});
                } catch (Exception e) {
                    Analytics.logError(context, "Tools/deleteFromGallery", e, false);
                }
            } else {
                scanMediaFile(context, path);
            }
        }
    }

    /**
     * Launches or installs a package, depending on whether it is already installed.
     *
     * @param mContext    the application context
     * @param packageName the name of the package to launch or install
     */
    public static void launchOrInstall(Context mContext, String packageName) {
        try {
            // Installed packages are launched; otherwise the store details page for packageName is
            // opened through MarketLauncher, with a referrer that depends on
            // FacebookModeChecker.isMusicApp.
            if (isPackageInstalled(mContext, packageName)) {
                launchPackage(mContext, packageName);
            } else {
                if (FacebookModeChecker.isMusicApp(mContext)) {
                    MarketLauncher.getInstance().openUrl(mContext, "https://play.google.com/store/apps/details?id="
                            + packageName + "&referrer=utm_source%3DFbDownloader");
                } else {
                    MarketLauncher.getInstance().openUrl(mContext, "https://play.google.com/store/apps/details?id="
                            + packageName + "&referrer=utm_source%3DInstaget");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void launchPackage(Context mContext, String packageName) {
        try {

            // Unlike launchApp, no FLAG_ACTIVITY_NEW_TASK is added here; a null launch intent or
            // failed start is printed and ignored.
            Intent mIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
            mContext.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareToEditor(Context context, String path, boolean isVideo) {
        try {
            // The target package is fixed. It must be installed and have a launch intent to
            // receive the file; otherwise PromoInshotActivity opens instead. Failures are logged
            // through Analytics as well as printed.
            String packageName = "com.music.nicatsoft";
            if (isPackageInstalled(context, packageName)) {
                Intent intent = null;
                if (context.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(packageName);
                    Uri contentUri = DownloadUtils.getFileUri(context, new File(path));
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    if (isVideo) {
                        intent.setType("video/*");
                    } else {
                        intent.setType("image/*");
                    }
                    context.startActivity(Intent.createChooser(intent, "Share"));
                } else {
                    intent = new Intent(context, PromoInshotActivity.class);
                    context.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(context, PromoInshotActivity.class);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Analytics.logError(context, "Utils/editByInshot",
                    e, false);
            e.printStackTrace();
        }
    }

    public static void openPreview(final Context context, final FileInfo fileInfo) {
        startPreview(context, fileInfo, false);
    }

    public static void openMultiPreview(final Context context, final FileInfo fileInfo) {
        startPreview(context, fileInfo, true);
    }

    /**
     * Both preview entry points start VideoPreActivity with the FileInfo under fileInfo and the
     * is_from_multi flag, which is the only difference between openPreview and openMultiPreview.
     */
    private static void startPreview(Context context, FileInfo fileInfo, boolean isFromMulti) {
        Intent intent = new Intent(context, VideoPreActivity.class);
        intent.putExtra("fileInfo", fileInfo);
        intent.putExtra("is_from_multi", isFromMulti);
        context.startActivity(intent);
    }
}
