/*
 * Shows one image in a zoomable view, using the inherited fileInfo read after super.initData runs.
 * A local file is loaded when it exists on disk; otherwise the remote link is chosen by file type,
 * the image link for type 0 and the download link for type 3, while any other type leaves the view
 * empty. A null fileInfo skips loading and the analytics event.
 */
package com.dralavia.videodownloaderforinstagram.activity;

import com.bumptech.glide.Glide;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.base.BasePreActivity;
import com.dralavia.videodownloaderforinstagram.common.ZoomImageView;

import java.io.File;

import unnamed.Analytics;

public class ImagePreActivity extends BasePreActivity {
    private ZoomImageView imageView;

    @Override
    public String getPageTitle() {
        return "图片详情页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_pre;
    }

    @Override
    public void initView() {
        imageView = findViewById(R.id.iv_zoom);
    }

    @Override
    public void initData() {
        // Must run first: fileInfo is only read after it returns.
        super.initData();
        if (fileInfo != null) {
            File file = new File(fileInfo.getFilePath());
            if (file.exists()) {
                Glide.with(this).load(fileInfo.getFilePath()).into(imageView);
            } else {
                // not on disk yet: load from the remote link for the file type
                switch (fileInfo.getFileType()) {
                    case 0:
                        Glide.with(this).load(fileInfo.getImageLink()).into(imageView);
                        break;
                    case 3:
                        Glide.with(this).load(fileInfo.getDownloadLink()).into(imageView);
                        break;
                }
            }
            Analytics.logEventWithLabel(this, "ImagePreActivity", "查看图片", "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageView = null;
        // Clears Glide's memory cache when the screen goes away, after the view reference is
        // dropped.
        Glide.get(this).clearMemory();
    }
}
