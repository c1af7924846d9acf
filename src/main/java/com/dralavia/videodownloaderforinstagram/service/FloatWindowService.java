/*
 * A long-running service that watches the clipboard and acts on copied links. On each change it
 * skips work while the static paused flag is set and the main activity is resumed, and it skips
 * clips with a fixed label. For a supported link it either toasts that the link was already
 * downloaded, or starts FloatingService for an overlay button and starts a page download. It
 * shares state with MainActivity through static flags and the user's saved module, and it restarts
 * itself from onDestroy unless downloads are stopped.
 */
package com.dralavia.videodownloaderforinstagram.service;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.vo.User;

import org.greenrobot.eventbus.EventBus;

import unnamed.Analytics;
import unnamed.CloseEvent;
import unnamed.DebugLog;
import unnamed.DownloadTools;
import unnamed.DownloadUtils;
import unnamed.HistoryDao;
import unnamed.PageDownloader;
import unnamed.PermissionHelper;
import unnamed.ToastUtils;

public class FloatWindowService extends Service {

    private ClipboardManager clipboardManager;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;
    /**
     * Static and public, so other code sets it. When set, no page download starts, and clipboard
     * changes are ignored entirely if the main activity is also resumed.
     */
    public static boolean paused = false;


    @Override
    public void onCreate() {
        super.onCreate();
        // Static flag that MainActivity can read to see whether this service is alive. onDestroy
        // clears it.
        MainActivity.isFloatServiceRunning = true;
        DebugLog.log(FloatWindowService.this, "service oncreate");
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                if (paused && MainActivity.isResumed) {
                    return;
                }

                String copyLabel = DownloadTools.getClipboardLabel(FloatWindowService.this);
                // Clips carrying this label are skipped before any logging or URL reading.
                if (TextUtils.equals(copyLabel, "instaget-share")) {
                    return;
                }

                Analytics.logEventWithLabel(FloatWindowService.this, "\u540e\u53f0\u670d\u52a1", "\u76d1\u542c\u5230\u590d\u5236\u64cd\u4f5c", "");
                DebugLog.log(FloatWindowService.this, "\u76d1\u542c\u5230\u590d\u5236\u64cd\u4f5c");
                String url = DownloadTools.readClipboardText(FloatWindowService.this, clipboardManager);
                // Only text that the helper accepts as a supported link goes further. Anything
                // else ends handling here.
                if (DownloadTools.isAppAvailable(FloatWindowService.this, url)) {

                    // An already-recorded link only produces a toast, and only when the main
                    // activity is not resumed.
                    if (HistoryDao.getInstance().hasDownloadRecord(FloatWindowService.this, url)) {
                        // url已存在历史记录中 不显示小悬浮按钮
                        if (!MainActivity.isResumed) {
                            ToastUtils.showToast(FloatWindowService.this, getString(R.string.lib_have_download), Toast.LENGTH_LONG);
                            Analytics.logEventWithLabel(FloatWindowService.this, "\u540e\u53f0\u670d\u52a1", "url\u5df2\u5b58\u5728\u5386\u53f2\u8bb0\u5f55\u4e2d\uff0c\u4e0d\u663e\u793a\u60ac\u6d6e\u6309\u94ae", "");
                            DebugLog.log(FloatWindowService.this, "url\u5df2\u5b58\u5728\u5386\u53f2\u8bb0\u5f55\u4e2d\uff0c\u4e0d\u663e\u793a\u60ac\u6d6e\u6309\u94ae");
                        }
                    } else {

                        //检查是否有小弹窗权限
                        DebugLog.log(FloatWindowService.this, "\u662f\u5426\u6709\u5c0f\u5f39\u7a97\u6743\u9650:" + PermissionHelper.hasOverlayPermission(FloatWindowService.this));
                        // The overlay button starts only when the main activity is not resumed and
                        // overlay permission is granted. Without it the download below still runs.
                        if (!MainActivity.isResumed && PermissionHelper.hasOverlayPermission(FloatWindowService.this)) {
                            //show small window button
                            Intent intent = new Intent(FloatWindowService.this, FloatingService.class);
                            startService(intent);
                            Analytics.logEventWithLabel(FloatWindowService.this, "\u540e\u53f0\u670d\u52a1", "\u76d1\u542c\u5230\u590d\u5236url\u5e76\u663e\u793a\u60ac\u6d6e\u6309\u94ae", "");
                        }

                        // The download starts whether or not the main activity is resumed, as long
                        // as paused is false.
                        if (!paused) {
                            //监听到剪切板复制操作且包含支持下载的url，去解析下载
                            Analytics.logEventWithLabel(FloatWindowService.this, "\u540e\u53f0\u670d\u52a1", "service\u76d1\u542c\u526a\u5207\u677f\u51c6\u5907\u89e3\u6790", "");
                            new PageDownloader().startPageDownload(FloatWindowService.this, url);

                            // If the main activity is not showing, the saved module is reset to 0
                            // here. After this step the next check can only fire with the main
                            // activity showing.
                            if (!MainActivity.isMainShowing && User.getInstance(FloatWindowService.this).getCurrentModule() != 0) {
                                User.getInstance(FloatWindowService.this).setCurrentModule(0);
                                User.getInstance(FloatWindowService.this).save(FloatWindowService.this);
                            }
                            // Example: module 2, showing true, resumed false. The check above
                            // fails, and this one resets the module to 0, saves it and posts a
                            // CloseEvent.
                            if (User.getInstance(FloatWindowService.this).getCurrentModule() != 0 && !MainActivity.isResumed) {
                                if (MainActivity.isMainShowing) {
                                    User.getInstance(FloatWindowService.this).setCurrentModule(0);
                                    User.getInstance(FloatWindowService.this).save(FloatWindowService.this);
                                    EventBus.getDefault().post(new CloseEvent());
                                }
                            }
                        }
                    }
                }
            }
        };
        // The listener is registered once per instance, and onDestroy removes it.
        clipboardManager.addPrimaryClipChangedListener(clipListener);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.isFloatServiceRunning = false;
        DebugLog.log(FloatWindowService.this, "service died");
        // Removing the listener stops this instance from firing alongside the listener a restarted
        // instance registers in onCreate.
        if (clipboardManager != null && clipListener != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }

        // The service restarts itself unless DownloadUtils reports downloads as stopped, so that
        // state must be set before it can stay stopped.
        if (!DownloadUtils.isStopped()) {
            Intent intent = new Intent(this, FloatWindowService.class);
            startService(intent);
        }
    }
}
