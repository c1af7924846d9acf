/*
 * Hosts an ad shown through the FunnyAd library inside the ly_funny_ad container. initData calls
 * setFullscreen with false and builds the FunnyAd with a provider whose main ad comes from
 * buildAd, with no backup ad, no effects and a timeout value of 30000; closing or completing the
 * ad finishes the activity. Ad views reach the FunnyAd later through the banner listener's
 * onAdLoaded. onDestroy and the back key both call setFullscreen with true and destroy the
 * FunnyAd, nulling the field so destroy runs only once.
 */
package com.dralavia.videodownloaderforinstagram.activity;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dralavia.videodownloaderforinstagram.MainTabActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.base.BaseActivity;
import com.obrobex.funnyad.FunnyAd;
import com.obrobex.funnyad.effects.Effect;

import java.util.List;

import unnamed.AdLoadError;
import unnamed.AdFactory;
import unnamed.AdCandidates;
import unnamed.Analytics;
import unnamed.BannerAdListener;
import unnamed.DownloadTools;

public class FunnyAdActivity extends BaseActivity {
    private FrameLayout adContainer;
    private FunnyAd funnyAd;

    @Override
    public int getLayoutId() {
        return R.layout.activity_funny_ad;
    }

    @Override
    public void initView() {
        adContainer = findViewById(R.id.ly_funny_ad);
    }

    @Override
    public void initData() {
        try {
            DownloadTools.setFullscreen(FunnyAdActivity.this, false);
            // The FunnyAd receives whatever activity MainTabActivity.getActiveActivity returns for
            // this one.
            funnyAd = new FunnyAd(MainTabActivity.getActiveActivity(FunnyAdActivity.this), new FunnyAd.AdProvider() {
                @Override
                public AdCandidates getAd() {
                    return buildAd();
                }

                @Override
                public AdCandidates getBackupAd() {
                    return null;
                }

                @Override
                public int getTimeout() {
                    return 30000;
                }

                @Override
                public List<Effect> getEffects() {
                    return null;
                }
            });
            funnyAd.setCloseListener(new FunnyAd.CloseListener() {
                @Override
                public void onClosed() {
                    finish();
                }

                @Override
                public void onCompleted() {
                    finish();
                }
            });
            funnyAd.show(adContainer);
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logError(this, "BasePreActivity/showFunnyAd", e, false);
        }
    }

    /**
     * Each call builds a new AdCandidates for big-card ads; loaded views are handed to the FunnyAd
     * only while the field is still set, so a load that finishes after teardown is discarded.
     */
    private AdCandidates buildAd() {
        return AdFactory.fillBigCardAds(this, new AdCandidates(new BannerAdListener() {
            @Override
            public void onAdLoadFailed(Context context, AdLoadError adError) {
                Log.e("ad_log", adError.toString());
            }

            @Override
            public void onAdClicked(Context context) {

            }

            @Override
            public void onAdLoaded(Context context, View view) {
                if (funnyAd != null) {
                    funnyAd.addAdView(view);
                }
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadTools.setFullscreen(FunnyAdActivity.this, true);
        if (funnyAd != null) {
            funnyAd.destroy(this);
            funnyAd = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back tears the ad down here already, so onDestroy finds the field null and only repeats
        // the setFullscreen call; the key is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (funnyAd != null) {
                DownloadTools.setFullscreen(FunnyAdActivity.this, true);
                funnyAd.destroy(this);
                funnyAd = null;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
