/*
 * Shows the progress of one download in a dialog-style screen and lets the user hide it, cancel
 * it, open the file or jump to the main screen. initData reads the FileInfo extra, closes if it is
 * absent, and registers with EventBus; onEventMainThread then receives DownloadTaskInfo events,
 * drops any whose path differs from the FileInfo path, and updates the title, percentage, bar,
 * size and speed from the task status. The hide button's label doubles as state: it reads the hide
 * string until a completed event relabels it to open file, and onClick branches on that label for
 * both cancel and hide. The screen also finishes on pause and on an error status.
 */
package com.dralavia.videodownloaderforinstagram.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.FileDownloader;
import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.base.BaseActivity;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.Analytics;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import unnamed.DownloadTaskInfo;
import unnamed.DownloadUtils;
import unnamed.TabSelectEvent;

public class DownloadDialogActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Looked up in initView and written by the event handler; hideButton's text is also read back
     * as the download state.
     */
    private TextView hideButton, titleView, nameView, sizeView, progressText, speedView;
    private ProgressBar progressBar;
    private LinearLayout progressLayout;

    @Override
    public int getLayoutId() {
        return R.layout.download_dialog;
    }

    @Override
    public void initView() {
        titleView = findViewById(R.id.title);
        ImageView adCoffer = findViewById(R.id.ad_coffer);
        nameView = findViewById(R.id.name);
        progressLayout = findViewById(R.id.progress_layout);
        sizeView = findViewById(R.id.size);
        progressText = findViewById(R.id.progress);
        progressBar = findViewById(R.id.progress_bar);
        speedView = findViewById(R.id.speed);
        hideButton = findViewById(R.id.hide);

        Glide.with(this).load(R.drawable.ad_coffee).into(adCoffer);
        adCoffer.setOnClickListener(this);
        findViewById(R.id.open_folder_layout).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        hideButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // A missing extra closes the screen before EventBus registration, so events never reach an
        // activity without a file.
        fileInfo = (FileInfo) getIntent().getSerializableExtra("fileInfo");
        if (fileInfo == null) {
            finish();
            return;
        }
        // EventBus throws if the same subscriber registers twice, so a repeated initData call is
        // guarded here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        nameView.setText(fileInfo.getFileName());
        // Progress fields start blank and fill in as events arrive.
        sizeView.setText("");
        progressText.setText("");
        progressBar.setProgress(0);
        speedView.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DownloadUtils.setRebooting();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ad_coffer:
                Analytics.logEventWithLabel(this, "intent page dialog", "touch ad coffee", "");
                Intent intent = new Intent(this, FunnyAdActivity.class);
                startActivity(intent);
                break;
            case R.id.open_folder_layout:
                Analytics.logEventWithLabel(this, "intent page dialog", "touch open", "");
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.putExtra("from", "from_intent_dialog");
                // SINGLE_TOP reuses a MainActivity already at the top of the stack instead of
                // creating another; a TabSelectEvent carrying 1 is then posted to the bus.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);
                EventBus.getDefault().post(new TabSelectEvent(1));
                finish();
                break;
            case R.id.cancel:
                Analytics.logEventWithLabel(this, "intent page dialog", "touch cancel", "");
                // While the label still reads the hide string the download has not completed, so
                // the task is paused; FileDownloadUtils.generateId derives its id from the URL and
                // path pair.
                if (hideButton.getText().equals(getString(R.string.hide))) {
                    FileDownloader.getImpl().pause(FileDownloadUtils.generateId(fileInfo.getDownloadLink(), fileInfo.getFilePath()));
                }
                finish();
                break;
            case R.id.hide:
                // On the hide label the dialog just closes and the download is left running; after
                // completion the label is open file and the file is opened before closing.
                if (hideButton.getText().equals(getString(R.string.hide))) {
                    Analytics.logEventWithLabel(this, "intent page dialog", "touch hide", "");
                } else {
                    DownloadUtils.openFile(this, fileInfo);
                    Analytics.logEventWithLabel(this, "intent page dialog", "touch open file", "");
                }
                finish();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause means the dialog does not survive leaving the screen, for example
        // when the ad image opens FunnyAdActivity.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData, so the bus holds no reference once the activity is
        // gone.
        EventBus.getDefault().unregister(this);
        Glide.get(this).clearMemory();
    }

    /**
     * Set in initData from the intent; it is non-null whenever the activity is registered for
     * events, since initData returns before registering when it is null.
     */
    private FileInfo fileInfo;

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskInfo downloadTaskInfo) {
        String path = downloadTaskInfo.path;
        if (TextUtils.isEmpty(path)) return;
        // Drops events that arrive while the views are not yet bound.
        if (progressText == null) return;
        // Other downloads post the same event type, so only the path of this dialog's file is
        // accepted.
        if (!path.equals(fileInfo.getFilePath())) return;

        int progress;
        // Percentage computed in double and truncated by the int cast: 3,500,000 of 7,000,000
        // bytes gives 50, and 999 of 1000 gives 99; an unknown total (0 or less) or no bytes yet
        // gives 0, which also blanks the text.
        if (downloadTaskInfo.totalBytes > 0 && downloadTaskInfo.soFarBytes > 0) {
            double soFar = (1.0 * downloadTaskInfo.soFarBytes);
            double total = (1.0 * downloadTaskInfo.totalBytes);
            progress = (int) (100.0 * soFar / total);
        } else {
            progress = 0;
        }
        progressText.setText(progress == 0 ? "" : progress + "%");
        progressBar.setProgress(progress);
        sizeView.setText(downloadTaskInfo.totalBytes <= 0 ? "" : android.text.format.Formatter.formatFileSize(this, downloadTaskInfo.totalBytes));
        // Speed is formatted as a size per second, and a speed of 0 shows nothing.
        speedView.setText(downloadTaskInfo.speed == 0 ? "" : android.text.format.Formatter.formatFileSize(this, downloadTaskInfo.speed) + "/S");
        // Hidden for every status first, then made visible only for progress and blockComplete
        // below.
        speedView.setVisibility(View.GONE);
        // status codes of the download task
        switch (downloadTaskInfo.status) {
            // Queued, connecting and retry stages all share the same pending title.
            case FileDownloadStatus.pending:
            case FileDownloadStatus.toLaunchPool:
            case FileDownloadStatus.toFileDownloadService:
                titleView.setText(getString(R.string.pending));
                break;
            case FileDownloadStatus.connected:
            case FileDownloadStatus.started:
                titleView.setText(getString(R.string.pending));
                break;
            case FileDownloadStatus.progress:
            case FileDownloadStatus.blockComplete:
                titleView.setText(getString(R.string.downloading));
                speedView.setVisibility(View.VISIBLE);
                break;
            case FileDownloadStatus.retry:
                titleView.setText(getString(R.string.pending));
                break;
            // Relabelling the hide button switches both the cancel and hide clicks into their
            // post-download behaviour, and the progress area is hidden.
            case FileDownloadStatus.completed:
                titleView.setText(getString(R.string.download_successfully));
                hideButton.setText(getString(R.string.open_file));
                progressLayout.setVisibility(View.GONE);
                break;
            // An error closes the dialog without a message; statuses with no case here leave the
            // title unchanged.
            case FileDownloadStatus.error:
                finish();
                break;
        }
    }
}
