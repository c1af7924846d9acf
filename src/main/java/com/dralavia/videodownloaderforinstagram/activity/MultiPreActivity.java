/*
 * Pages through the several images and videos of one post, one ImagePreviewFragment per entry.
 * initData reads the source FileInfo, turns each of its notes into a FileInfo that keeps the
 * note's own path, links and type plus the source's download link, hashtag, title and date, and
 * feeds the fragments to a ViewPager. The inherited fileInfo field follows the page on screen, and
 * the counter shows position over total. The screen closes on a CloseEvent, on a LongStringHolder
 * whose text equals the source download link, or on back, which first asks for an interstitial ad.
 */
package com.dralavia.videodownloaderforinstagram.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralavia.videodownloaderforinstagram.MainTabActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.base.BasePreActivity;
import com.dralavia.videodownloaderforinstagram.fragment.ImagePreviewFragment;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;
import com.dralavia.videodownloaderforinstagram.vo.Note;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.Analytics;
import unnamed.FragmentListPagerAdapter;
import unnamed.InterstitialAdManager;
import unnamed.LongStringHolder;
import unnamed.CloseEvent;

public class MultiPreActivity extends BasePreActivity {
    private ViewPager viewPager;
    private TextView numberView;
    private int fragmentIndex = 0;
    private FileInfo sourceInfo;
    /**
     * Filled together in the same loop, so index i in fileInfos, in fragments and in the pager all
     * refer to the same entry.
     */
    private ArrayList<FileInfo> fileInfos = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public String getPageTitle() {
        return "多图查看页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_multi_pre;
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.viewpager);
        numberView = findViewById(R.id.number);
    }

    @Override
    public void initData() {
        super.initData();
        // Registration comes before the extra is checked, so a screen that closes for a missing
        // extra stays registered until onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        sourceInfo = (FileInfo) getIntent().getSerializableExtra("fileInfo");
        if (sourceInfo == null) {
            Analytics.logEventWithParam(this, "查看预览参数为null", "查看多资源");
            finish();
            return;
        }

        for (Note note : sourceInfo.noteArray) {
            FileInfo fileInfo = new FileInfo();
            // Type 1 marks a video note and 0 an image, and the local path comes from the matching
            // note getter.
            fileInfo.setFilePath(note.isVideo() ? note.getVideoPath(this) : note.getImagePath(this));
            fileInfo.setVideoLink(note.getVideoUrl());
            fileInfo.setImageLink(note.getImageUrl());
            fileInfo.setFileType(note.isVideo() ? 1 : 0);
            fileInfo.setDownloadLink(sourceInfo.getDownloadLink());
            fileInfo.setHashTag(sourceInfo.getHashTag());
            fileInfo.setTitle(sourceInfo.getTitle());
            fileInfo.setDate(sourceInfo.getDate());
            fileInfos.add(fileInfo);

            // fragmentIndex only numbers the fragments in creation order. Page changes never update
            // it.
            ImagePreviewFragment fragment = ImagePreviewFragment.newInstance(fragmentIndex++);
            fragment.setFileInfo(fileInfo);
            fragments.add(fragment);
        }
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so nearby previews are
        // not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        // The counter is 1-based: position 0 shows 1/N. An empty note array leaves fileInfos
        // empty, and get(0) on the next line then throws IndexOutOfBoundsException.
        numberView.setText("1/" + fileInfos.size());
        fileInfo = fileInfos.get(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                numberView.setText(position + 1 + "/" + fileInfos.size());
                // Keeps the inherited fileInfo on the visible entry; with 5 entries, selecting
                // position 2 shows 3/5 and picks fileInfos[2].
                fileInfo = fileInfos.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Loaded here so the back key's showIfReady call may find an ad ready.
        InterstitialAdManager.getInstance().load(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Glide.get(this).clearMemory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InterstitialAdManager.getInstance().showIfReady(MainTabActivity.getActiveActivity(this), 5);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LongStringHolder holder) {
        String text = holder.text;
        if (TextUtils.isEmpty(text)) return;
        if (!text.equals(sourceInfo.getDownloadLink())) return;

        finish();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseEvent event) {
        finish();
    }
}
