/*
 * Sets up process-wide services when the application process starts. It silences the logger and
 * sets up the file downloader with a size-based connection count adapter. A background thread then
 * optionally starts crash reporting and installs a shared HTTP client with 20-second timeouts. It
 * also installs an uncaught exception handler and an analytics gate. Each step has its own
 * try/catch, so one failing step does not stop the later ones.
 */
package com.dralavia.videodownloaderforinstagram;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.liulishuo.filedownloader.FileDownloader;
import com.dralavia.videodownloaderforinstagram.vo.User;
import com.obrobex.baseadlib.AdLibUtils;
import com.obrobex.firebase_analytics.FirebaseAnalyticsHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import unnamed.CrashHandler;
import unnamed.Fabric;
import unnamed.HttpClientProvider;
import unnamed.LogLevel;
import unnamed.PrettyLogger;
import unnamed.SizeConnectionCountAdapter;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // 屏蔽log
        try {
            PrettyLogger.getDefault().setLogLevel(LogLevel.NONE);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

        try {
            // If the chained setup throws, it falls back to the plain context-based setup, which
            // attaches no size-based adapter.
            FileDownloader.setupOnApplicationOnCreate(this).connectionCountAdapter(new SizeConnectionCountAdapter());
        } catch (Exception e) {
            FileDownloader.setup(getApplicationContext());
            e.printStackTrace();
        }

        // Crash reporting and building the HTTP client run off the main thread, so they can finish
        // after onCreate has returned and after the steps below have run.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 判断是否开启Fabric检测
                    if (User.getInstance(App.this).isEnableFabric()) {
                        Fabric.with(App.this, new Crashlytics());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 连接超时 设置为20s
                try {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(20000L, TimeUnit.MILLISECONDS);
                    builder.readTimeout(20000L, TimeUnit.MILLISECONDS);
                    // Connection failures are retried at the client level, on top of the 20-second
                    // connect and read limits.
                    builder.retryOnConnectionFailure(true);
                    HttpClientProvider.setHttpClient(builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();

        // 崩溃信息捕捉
        try {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

        // Because the gate is a callback, the ad library's analytics opt-out is read at each check
        // rather than once at startup.
        FirebaseAnalyticsHelper.setChecker(new FirebaseAnalyticsHelper.Checker() {
            @Override
            public boolean check() {
                return !AdLibUtils.isAnalyticsDisabled(App.this);
            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // 内存紧张，清除所有图片内存缓存
        Glide.get(this).clearMemory();
    }
}
