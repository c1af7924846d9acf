package com.dralavia.videodownloaderforinstagram.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.service.FloatWindowService;
import com.dralavia.videodownloaderforinstagram.vo.User;

import org.greenrobot.eventbus.EventBus;

import unnamed.Analytics;
import unnamed.DownloadTools;
import unnamed.FloatWindowTouchEvent;

public class ShareJumpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleShareIntent();
        // handleShareIntent runs to completion first, so the activity always finishes, whether or
        // not a URL was passed on.
        finish();
    }

    private void handleShareIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        String type = intent.getType();

        if (TextUtils.equals(Intent.ACTION_SEND, action) && TextUtils.equals("text/plain", type)) {
            String shareText = intent.getStringExtra(Intent.EXTRA_TEXT);

            if (!TextUtils.isEmpty(shareText)) {
                try {
                    shareText = shareText.substring(shareText.indexOf("https://"), shareText.length());
                    Analytics.logEventWithLabel(this, "ShareJumpActivity", "通过分享解析url", "");
                    if (FloatWindowService.paused) {
                    }
                    if (DownloadTools.isAppAvailable(this, shareText)) {
                        Analytics.logEventWithLabel(this, "ShareJumpActivity", "right", "");
                        // The main screen is not visible and a module other than 0 is stored, so
                        // module 0 is written to User and saved before MainActivity is started.
                        if (!MainActivity.isMainShowing
                                && User.getInstance(this).getCurrentModule() != 0) {
                            User.getInstance(this).setCurrentModule(0);
                            User.getInstance(this).save(this);
                        }
                        // The main screen is already visible on another module, so a
                        // FloatWindowTouchEvent is posted on the default EventBus and the stored
                        // module is left unchanged.
                        if (MainActivity.isMainShowing
                                && User
                                .getInstance(this).getCurrentModule() != 0) {
                            EventBus.getDefault().post(new FloatWindowTouchEvent());
                        }
                        DownloadTools.copyToClipboard(this, "instaget-share", shareText);
                        Intent mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.putExtra("share_url", shareText);
                        startActivity(mainIntent);
                    } else {
                        Analytics.logEventWithLabel(this, "ShareJumpActivity", "error", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Analytics.logError(this, "ShareJumpActivity-解析分享URL失败", e, false);
                }

            }
        }
    }
}
