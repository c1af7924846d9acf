/*
 * Decides what happens before MainActivity opens. If no splash is due and a download folder name
 * is already saved, it forwards at once. If no name is saved and external storage is mounted, it
 * resolves the folder on a worker thread and forwards afterwards. Otherwise it forwards after a
 * delay, and also shows an interstitial when the ad checks pass. The two handler messages carry
 * the plain and the ad outcomes.
 */
package com.dralavia.videodownloaderforinstagram;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.FileDownloader;
import com.dralavia.videodownloaderforinstagram.vo.User;

import java.io.File;
import java.io.FileFilter;

import unnamed.CrashReporter;
import unnamed.DebugLog;
import unnamed.DeviceInfo;
import unnamed.Analytics;
import unnamed.DownloadTools;
import unnamed.DownloadUtils;
import unnamed.InterstitialAdManager;
import unnamed.PrettyLogger;
import unnamed.SplashAdConfig;

public class SplashActivity extends AppCompatActivity {
    /**
     * Set on the early-exit path and when message 0 first runs; message 0 checks it so the ad
     * branch runs at most once, while message 1 ignores it.
     */
    private boolean naving = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (!naving) {
                        naving = true;
                        goToMainActivity();
                        // The ad is shown over the activity MainTabActivity has stored. If none is
                        // stored, it is shown over this finishing splash, and getActiveActivity
                        // relaunches MainTabActivity.
                        InterstitialAdManager.getInstance()
                                .showIfReady(MainTabActivity.getActiveActivity(SplashActivity.this), 1);
                    }
                    break;
                }
                case 1: {
                    goToMainActivity();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both conditions must hold, so a launch with no saved folder name always reaches the
        // layout below, even when no splash is configured.
        if (!SplashAdConfig.getInstance().shouldShowSplash(SplashActivity.this) && !TextUtils
                .isEmpty(User.getInstance(this).getDownloadDir())) {
            naving = true;
            goToMainActivity();
            return;
        }
        try {
            // Window features must be requested before setContentView, which is why this block
            // comes before the layout call below.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

        setContentView(R.layout.activity_splash);

        final ImageView splashIcon = findViewById(R.id.splash_icon);

        // The folder resolution branch runs only when no name is saved and storage is mounted. A
        // saved name, or unmounted storage, falls through to the ad decision.
        if (!TextUtils.isEmpty(User.getInstance(this).getDownloadDir())) {
        } else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        } else {
            Glide.with(this).load(R.drawable.splash_icon).crossFade(1000)
                    .into(splashIcon);
            // The handler was created on the main thread, so its messages are handled there even
            // though they are posted from this worker thread. Because the post sits in finally,
            // the splash moves on whether renaming succeeds or throws.
            new Thread() {
                @Override
                public void run() {
                    try {
                        renameDownloadDir();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // When renaming throws, the step that saves the folder name is skipped, so
                        // no name is stored on that run.
                        CrashReporter.getInstance().report(SplashActivity.this, e);
                        DebugLog.log(SplashActivity.this, "rename download dir fail exception = " + e.getMessage());
                    } finally {
                        // 重命名文件夹后，将延时0.3s，跳转到首页
                        handler.sendEmptyMessageDelayed(1, 300);
                    }

                }
            }.start();
            return;
        }

        // If any of the four checks fails, the icon shows without animation and message 1
        // navigates after 0.3 s. Only when all four pass does the icon fade in over 3 s, with
        // message 0 after 1 s both navigating and showing the ad.
        if (!SplashAdConfig.getInstance().shouldShowAd(this) || !shouldShowSplashAd() || !InterstitialAdManager
                .getInstance().isTimeToShow(SplashActivity.this) || !InterstitialAdManager.getInstance()
                .isLoaded()) {
            Glide.with(this).load(R.drawable.splash_icon).dontAnimate().into(splashIcon);
            handler.sendEmptyMessageDelayed(1, 300);
        } else {
            Log.e("splash ads", "check has ad");
            Glide.with(this).load(R.drawable.splash_icon).crossFade(3000)
                    .into(splashIcon);
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * 命名下载文件到到唯一的文件夹
     */
    private void renameDownloadDir() {
        Analytics.logEventWithLabel(SplashActivity.this,
                "rename download dir", "rename start", "");
        boolean markerFound = false;
        // Starts from the device-derived default; the branches below may replace it, and the final
        // value is saved at the end.
        String folderName = DeviceInfo.getFolderName();
        File rootFolder = new File(Environment.getExternalStorageDirectory()
                + "/InstaSave/");
        // On a first run, an existing InstaSave subfolder holding the marker file is reused. If no
        // subfolder has the marker, a free name is chosen. If InstaSave is absent, the default
        // name is kept.
        if (DownloadUtils.isFirstRun(SplashActivity.this)) {
            Analytics.logEventWithLabel(SplashActivity.this,
                    "rename download dir", "is newUser start", "");
            if (rootFolder.exists() && rootFolder.isDirectory()) {
                File[] fs = rootFolder.listFiles();
                if (fs != null && fs.length > 0) {
                    for (File f : fs) {
                        if (!f.exists() || !f.isDirectory()) {
                            continue;
                        }
                        File markerFile = new File(f, DeviceInfo.getMarkerFileName());
                        PrettyLogger.log("subDir name = " + f.getName());
                        if (markerFile.exists()) {
                            markerFound = true;
                            folderName = f.getName();
                            // listFiles gives no fixed order, so when several subfolders hold the
                            // marker, which one wins is not defined.
                            break;
                        }
                    }
                }
                if (!markerFound) {
                    folderName = findAvailableDirName(rootFolder);
                }
            }
            Analytics.logEventWithLabel(SplashActivity.this,
                    "rename download dir", "is newUser finished", "");
        } else {
            // For an existing user, the old fixed download folder is moved by renaming it as a
            // whole to a newly chosen free name.
            Analytics.logEventWithLabel(SplashActivity.this,
                    "rename download dir", "is not newUser", "");
            folderName = findAvailableDirName(rootFolder);

            File downloadDir = new File(Environment.getExternalStorageDirectory()
                    + "/InstaSave/" + folderName + "/");
            File oldDownloadDir = new File(Environment.getExternalStorageDirectory()
                    + "/InstaSave/download/");
            if (oldDownloadDir.exists() && oldDownloadDir.isDirectory()) {
                // Only .jpg, .png and .mp4 files are listed, and this happens before the rename so
                // their old paths are still known.
                final File[] fs = oldDownloadDir.listFiles(new FileFilter() {
                    public boolean accept(File file) {
                        return file.getName().endsWith(".jpg")
                                || file.getName().endsWith(".png")
                                || file.getName().endsWith(".mp4");
                    }
                });
                // renameTo reports failure by returning false rather than throwing.
                if (oldDownloadDir.renameTo(downloadDir)) {
                    Analytics.logEventWithLabel(SplashActivity.this,
                            "rename download dir", "success", "");
                    DebugLog.log(SplashActivity.this,
                            "rename download dir success ");
                    PrettyLogger.log("rename download dir success");
                    FileDownloader.getImpl().clearAllTaskData();
                    // After a successful rename the old paths no longer exist, so each old entry
                    // is dropped from the gallery and its new path is scanned. For example,
                    // InstaSave/download/a.mp4 becomes InstaSave/<chosen>/a.mp4.
                    for (File f : fs) {
                        if (!f.exists()) {
                            DownloadTools.deleteFromGallery(SplashActivity.this,
                                    f.getAbsolutePath());
                        }
                        File newFile = new File(downloadDir.getAbsolutePath(), f.getName());
                        if (newFile.exists()) {
                            DownloadTools.scanMediaFile(SplashActivity.this,
                                    newFile.getAbsolutePath());
                        }
                    }
                } else {
                    Analytics.logEventWithLabel(SplashActivity.this,
                            "rename download dir", "fail", "");
                    DebugLog.log(SplashActivity.this,
                            "rename download dir fail");
                    PrettyLogger.log("rename download dir fail");
                    // When the rename fails, the old download folder stays in use under its
                    // existing name.
                    folderName = "download";
                }
            }
        }
        User.getInstance(SplashActivity.this).setDownloadDir(folderName);
        User.getInstance(SplashActivity.this).save(SplashActivity.this);
        Analytics.logEventWithLabel(SplashActivity.this,
                "rename download dir", "rename finished", "");
    }

    /**
     * Tries the default name first, then appends _0, _1 and so on until no directory by that name
     * exists. For example, if X and X_0 exist, it returns X_1. A plain file with the name does not
     * count as taken.
     */
    private String findAvailableDirName(File fParent) {
        int index = 0;
        String folderName = DeviceInfo.getFolderName();
        File availableFolder = new File(fParent, folderName);
        while (availableFolder.exists() && availableFolder.isDirectory()) {
            // 该文件夹已经被占用了，所以重命名文件夹
            folderName = DeviceInfo.getFolderName() + "_" + index++;
            availableFolder = new File(fParent, folderName);
        }
        return folderName;
    }

    /**
     * Starts MainActivity and finishes the splash. Being synchronized only makes concurrent calls
     * run one after another; each call still starts MainActivity.
     */
    private synchronized void goToMainActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    /**
     * The stored last-show time is subtracted from currentTimeMillis and compared with the
     * configured interval. For example, last 1,000,000, now 1,400,000 and interval 300,000 give
     * 400,000 > 300,000, so the result is true. Any exception leaves the result false, so no ad is
     * shown.
     */
    private boolean shouldShowSplashAd() {
        boolean result = false;
        try {
            long lastTime = User.getInstance(SplashActivity.this).getLastShowSplashAdTime();
            long logTime = System.currentTimeMillis() - lastTime;
            result = logTime > SplashAdConfig.getInstance().getShowInterval(SplashActivity.this);
            PrettyLogger.log("log time = " + (System.currentTimeMillis() - lastTime)
                    + "... interval = " + SplashAdConfig.getInstance().getShowInterval(SplashActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending delayed messages are dropped, so neither navigation path fires after the splash
        // is destroyed.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
        }
        // 内存紧张，清除所有图片内存缓存
        Glide.get(this).clearMemory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is swallowed, so the user cannot leave the splash before it forwards;
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
