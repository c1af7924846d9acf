/*
 * Takes a link from the launching intent's data URI, screens it, starts its download and passes
 * the file's details to the progress dialog. onCreate does all the work and calls finish on every
 * path; initView and initData are empty. A link is dropped when it has no extension, when the
 * dialog manager reports it pending, or when the history already holds it, and each case is logged
 * under the "intent page" category. Otherwise the extension picks the file type and MIME type, a
 * unique name is generated, and a FileInfo built from that name and the download directory goes to
 * DownloadDialogActivity.
 */
package com.dralavia.videodownloaderforinstagram.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.liulishuo.filedownloader.FileDownloader;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.base.BaseActivity;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;

import java.io.File;

import unnamed.DeviceInfo;
import unnamed.DownloadDialogManager;
import unnamed.DownloadTools;
import unnamed.DownloadUtils;
import unnamed.HistoryDao;
import unnamed.LocalFileRegistry;
import unnamed.Analytics;
import unnamed.ToastUtils;
import unnamed.PrettyLogger;

public class BrowserDownloaderActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_browser_downloader;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DownloadUtils.setRebooting();

        Intent intent = getIntent();
        // Without a launching intent there is no link to read, so the activity closes at once.
        if (intent == null) {
            finish();
            return;
        }
        Uri uri = intent.getData();
        // A null URI and one whose string form is empty both fall to the else branch, which logs
        // "uri is null" in either case.
        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
            String downloadUrl = uri.toString();
            PrettyLogger.log("uri = " + downloadUrl);
            String extension = DownloadTools.getUrlExtension(downloadUrl);
            PrettyLogger.log("extension = " + extension);
            // With no extension, the file type and MIME lookups below have nothing to work from,
            // so the link is rejected.
            if (TextUtils.isEmpty(extension)) {
                Analytics.logEventWithLabel(this, "intent page", "no extension", "");
                finish();
                return;
            }

            // Returns before startDownload, so a repeated intent for a link that is still pending
            // does not start it again.
            if (DownloadDialogManager.getInstance().isPending(downloadUrl)) {
                Analytics.logEventWithLabel(this, "intent page", "dialog is showing", "");
                finish();
                return;
            }

            //已经下载的
            boolean exists = HistoryDao.getInstance().existsByUrl(this, downloadUrl);
            if (exists) {
                Analytics.logEventWithLabel(this, "intent page", "already download", "");
                ToastUtils.showToast(this, getString(R.string.lib_have_download), Toast.LENGTH_SHORT);
                finish();
                return;
            }

            Analytics.logEventWithLabel(this, "intent page", "download url = " + uri.toString(), "");
            //文件类型
            int fileType = LocalFileRegistry.getInstance().getFileType(extension);
            // MimeTypeMap returns null for an extension it does not know; the value is only logged
            // and passed to name generation.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            PrettyLogger.log("extension = " + extension + " , mimeType = " + mimeType);

            // The same generated name feeds both the download call and the FileInfo path below,
            // and the dialog matches progress events against that path.
            String fileName = DownloadTools.generateUniqueFileName(this, uri.toString(), fileType, mimeType, null, "");
            // Set up with the application context rather than this activity, which finishes a few
            // lines later.
            FileDownloader.setup(getApplicationContext());
            //开始下载
            DownloadUtils.startDownload(this, downloadUrl, "", fileType, fileName);

            FileInfo fileInfo = new FileInfo();
            fileInfo.setFileName(fileName);
            fileInfo.setFilePath(new File(DeviceInfo.getDownloadDir(this), fileName).getAbsolutePath());
            fileInfo.setFileType(fileType);
            fileInfo.setDownloadLink(downloadUrl);

            Intent dialogIntent = new Intent(this, DownloadDialogActivity.class);
            // Travels as a serializable extra under the "fileInfo" key, which
            // DownloadDialogActivity.initData reads back.
            dialogIntent.putExtra("fileInfo", fileInfo);
            startActivity(dialogIntent);
            finish();
        } else {
            Analytics.logEventWithLabel(this, "intent page", "uri is null", "");
            finish();
        }
    }
}
