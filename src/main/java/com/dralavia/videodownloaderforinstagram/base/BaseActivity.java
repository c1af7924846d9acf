/*
 * Sets a fixed setup order for every page: the layout is set before initView, and initView runs
 * before initData, so initData can use the views found in initView. It also finishes storage
 * permission requests: once every requested permission is granted, it runs the callback that
 * PermissionHelper saved.
 */
package com.dralavia.videodownloaderforinstagram.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import unnamed.DownloadTaskInfo;
import unnamed.PermissionHelper;

/**
 * 所有页面的基类：设置布局，再依次调用 initView、initData
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    /**
     * 下载进度事件，需要的页面自己处理
     */
    public void onEventMainThread(DownloadTaskInfo downloadTaskInfo) {
    }

    /**
     * 存储权限申请结果（请求码 12），同意后执行申请时保存的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored, and so is an empty result, as for a cancelled request;
        // a single denied permission below also returns without calling back.
        if (requestCode != 12 || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        PermissionHelper.PermissionCallback callback = PermissionHelper.getCallback();
        if (callback != null) {
            callback.onGranted();
        }
    }
}
