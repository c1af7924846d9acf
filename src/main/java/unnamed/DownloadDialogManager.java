/*
 * Decides whether a URL found while browsing is an audio or video file and, if so, shows a
 * download dialog for it. handleDownloadUrl picks the file type from the URL's extension and calls
 * showDownloadDialog, which checks the download history, builds the dialog and starts a download
 * or a preview. A single shared instance keeps the list of URLs whose dialog is currently open, so
 * the same URL does not get a second dialog. Every button, the cancel listener and the error paths
 * remove the URL again.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.nicatsoft.downloadgram.R;
import com.dralavia.videodownloaderforinstagram.common.ThemedAlertDialog;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;
import com.dralavia.videodownloaderforinstagram.vo.HistoryVo;

import java.util.ArrayList;

public class DownloadDialogManager {

    /**
     * URLs with an open dialog; showDownloadDialog adds a URL only when it is absent, and remove
     * drops one occurrence.
     */
    private ArrayList<String> pendingUrls = new ArrayList<>();
    private static DownloadDialogManager instance;

    private DownloadDialogManager(){
    }

    public void addPending(String url){
        if (pendingUrls == null){
            pendingUrls = new ArrayList<>();
        }
        pendingUrls.add(url);
    }

    public boolean isPending(String url){
        return pendingUrls != null && pendingUrls.contains(url);
    }


    public void removePending(String url){
        if (pendingUrls != null){
            pendingUrls.remove(url);
        }
    }

    public static DownloadDialogManager getInstance(){
        if (instance == null){
            instance = new DownloadDialogManager();
        }
        return instance;
    }


    /**
     * 判断下载地址
     */
    public void handleDownloadUrl(Activity activity, String downloadUrl, String resLink, String page_title) {
        // Empty URLs and any URL containing "youtube", in any letter case, are ignored.
        if (!TextUtils.isEmpty(downloadUrl) && !UrlComparator.getInstance().containsYoutube(downloadUrl)) {
            String url;
            if (downloadUrl.contains("fapteentube.com") && downloadUrl.contains("?")) {
                // For one host, when a query is present, the URL is cut at lastIndexOf("?") - 1,
                // which drops the "?" and the character before it; e.g. a tail "v.mp4/?k=1"
                // becomes "v.mp4".
                url = downloadUrl.substring(0, downloadUrl.lastIndexOf("?") - 1);
            } else {
                url = downloadUrl;
            }
            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
            // No extension or a one-letter extension stops here; an extension that is neither
            // audio nor video also ends with no dialog.
            if(TextUtils.isEmpty(ext)||ext.length()<2){
                return;
            }
            if (LocalFileRegistry.getInstance().isAudioExtension(ext)) {
                // Audio goes on as type 4 with "audio/mp3" and video as type 2 with "video/mp4";
                // in both cases the content disposition passed on is null.
                showDownloadDialog(activity, url, resLink, 4, "audio/mp3", null, page_title);
            } else if (LocalFileRegistry.getInstance().isVideoExtension(ext)) {
                showDownloadDialog(activity, url, resLink, 2, "video/mp4", null, page_title);
            }
        }
    }


    /**
     * show download dialog
     */
    public void showDownloadDialog(final Activity activity, final String url, final String resLink, final int type, String contentType, String contentDisposition, final String title) {
        try {
            final HistoryVo history = HistoryDao.getInstance().findByUrl(activity, url);
            // A URL already in history gets a toast instead of a dialog, except for video (type
            // 2). Video still gets a dialog, and its main button then reads download again.
            if (history != null && type != 2) {
                ToastUtils.showToast(activity, activity.getString(R.string.lib_have_download), Toast.LENGTH_LONG);
            } else {
                final String mFileName = DownloadTools.generateUniqueFileName(activity, url, type, contentType, contentDisposition, title);
                ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(activity);

                builder.setCancelable(false);
                switch (type) {
                    case 2: {
                        builder.setMessage(activity.getString(R.string.lib_video_found));
                        // Only video dialogs get the watch button. It previews a new FileInfo
                        // built from the URL, or one rebuilt from the history record when the file
                        // was downloaded before.
                        builder.setNeutralButton(activity.getString(R.string.watch), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removePending(url);
                                Analytics.logEventWithLabel(activity, "browser dialog", "watch onLine", "");
                                FileInfo info = new FileInfo();
                                if (history == null) {
                                    info.setFileType(type);
                                    info.setResLink(resLink);
                                    info.setDownloadLink(url);
                                    info.setFileName(mFileName);
                                } else {
                                    info = DownloadUtils.buildFileInfo(activity, history);
                                }
                                // A final copy is needed because info is reassigned above, and the
                                // anonymous callback can only capture effectively final variables.
                                final FileInfo previewInfo = info;
                                // The preview opens at once when the permission call returns true,
                                // or later from onGranted; both paths call openPreview and must
                                // stay in step.
                                if (PermissionHelper.requestStoragePermission(activity, new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        DownloadTools.openPreview(activity, previewInfo);
                                    }
                                })) {
                                    DownloadTools.openPreview(activity, info);
                                }
                            }
                        });
                        break;
                    }
                    default:
                        builder.setTitle(activity.getString(R.string.nav_download));
                        builder.setMessage(mFileName);
                        break;

                }
                builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removePending(url);
                        Analytics.logEventWithLabel(activity, "browser dialog", "touch cancel", "");
                        dialog.dismiss();
                    }
                });
                // The button label depends on whether a history record exists, and so does the
                // analytics label that the download path logs.
                builder.setPositiveButton(history == null ? activity.getString(R.string.viewpager_tab_download) : activity.getString(R.string.download_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removePending(url);
                        dialog.dismiss();
                        // As with the preview, the download starts directly when the permission
                        // call returns true and otherwise from onGranted. Both blocks therefore
                        // start the same download, log the same event and show the same toast.
                        if (PermissionHelper.requestStoragePermission(activity, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                DownloadUtils.startDownload(activity, url, resLink, type, mFileName);
                                if (history == null) {
                                    Analytics.logEventWithLabel(activity, "browser dialog", "download", "");
                                } else {
                                    Analytics.logEventWithLabel(activity, "browser dialog", "download again", "");
                                }
                                ToastUtils.showToast(activity, activity.getString(R.string.start_downloading), Toast.LENGTH_LONG);
                            }
                        })) {
                            DownloadUtils.startDownload(activity, url, resLink, type, mFileName);
                            if (history == null) {
                                Analytics.logEventWithLabel(activity, "browser dialog", "download", "");
                            } else {
                                Analytics.logEventWithLabel(activity, "browser dialog", "download again", "");
                            }
                            ToastUtils.showToast(activity, activity.getString(R.string.start_downloading), Toast.LENGTH_LONG);
                        }
                    }

                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Clears the pending mark for any cancel of the dialog, so the URL can
                        // show a dialog again later.
                        Analytics.logEventWithLabel(activity, "browser dialog", "auto cancel", "");
                        removePending(url);
                    }
                });
                // Show the dialog only once per url until it is closed
                if (!isPending(url)) {
                    builder.show();
                    addPending(url);
                }
                // This event is logged even when the dialog was not shown because the URL was
                // already pending.
                Analytics.logEventWithLabel(activity, "browser dialog", "dialog show", "");
            }
        } catch (Exception e) {
            // Any Exception or Error drops the pending mark, so a failure here does not block
            // later dialogs for this URL.
            removePending(url);
            e.printStackTrace();
        } catch (Error e){
            removePending(url);
            e.printStackTrace();
        }


  }
}
