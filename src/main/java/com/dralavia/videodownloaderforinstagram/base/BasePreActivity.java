/*
 * Gives preview pages three things: the FileInfo read from the "fileInfo" extra in initData, a
 * Handler on the creating thread, and a page that finishes when a CloseEvent reaches
 * onEventMainThread.
 */
package com.dralavia.videodownloaderforinstagram.base;

import android.os.Handler;

import com.dralavia.videodownloaderforinstagram.vo.FileInfo;

import unnamed.CloseEvent;

/**
 * 预览页面的基类：从 "fileInfo" extra 读取要查看的文件
 */
public abstract class BasePreActivity extends BaseActivity {
    protected FileInfo fileInfo;
    protected Handler handler = new Handler();

    public abstract String getPageTitle();

    @Override
    public void initData() {
        fileInfo = (FileInfo) getIntent().getSerializableExtra("fileInfo");
    }

    public void onEventMainThread(CloseEvent event) {
        finish();
    }
}
