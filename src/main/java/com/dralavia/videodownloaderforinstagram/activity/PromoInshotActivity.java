/*
 * Shows a promotional image as a dialog with a close control. Tapping the image logs the tap,
 * opens a Play Store page through MarketLauncher and closes the screen; tapping close logs and
 * closes. Views are wired in onCreate rather than initView, which is left empty along with
 * initData.
 */
package com.dralavia.videodownloaderforinstagram.activity;

import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.base.BaseActivity;
import com.dralavia.videodownloaderforinstagram.myview.MyImageView;

import unnamed.Analytics;
import unnamed.MarketLauncher;

public class PromoInshotActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById here finds the views only if super.onCreate has already set the layout
        // returned by getLayoutId.
        MyImageView promoImage = findViewById(R.id.promo_inshot);
        promoImage.setOnClickListener(this);
        // dontAnimate shows the image without Glide's transition.
        Glide.with(this).load(R.drawable.promo_inshot).dontAnimate().into(promoImage);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.promo_inshot:
                Analytics.logEventWithLabel(this, "inshot推广对话框", "点击推广", "");
                MarketLauncher.getInstance().openUrl(this, "https://play.google.com/store/apps/details?id=com.example.promoapp");
                finish();
                break;
            case R.id.close:
                Analytics.logEventWithLabel(this, "inshot推广对话框", "点击关闭", "");
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears Glide's memory cache once the promo screen is gone.
        Glide.get(this).clearMemory();
    }

    @Override
    public int getLayoutId() {
        return R.layout.promo_inshot_dialog;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
