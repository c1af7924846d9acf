/*
 * Plays one video full screen with a MediaController, a mute toggle and, when
 * FacebookModeChecker.isMusicApp holds, a portrait/landscape toggle. initData picks the source:
 * the local file if it exists, otherwise a remote link chosen by file type. Volume goes through
 * AudioManager on STREAM_MUSIC: the level found at start is saved, user changes are kept in
 * currentVolume, updateVolumeState applies them together with the mute flag stored in User, and
 * onPause puts the saved level back. pauseVideo records the play position in onPause and
 * resumeVideo seeks back to it in onResume. skipResume suppresses that seek on the first resume
 * after initData. The orientation choice is saved to User on pause.
 */
package com.dralavia.videodownloaderforinstagram.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dralavia.videodownloaderforinstagram.MainTabActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.base.BasePreActivity;
import com.dralavia.videodownloaderforinstagram.common.MyVideoView;
import com.dralavia.videodownloaderforinstagram.vo.User;

import java.io.File;

import unnamed.Analytics;
import unnamed.FacebookModeChecker;
import unnamed.InterstitialAdManager;
import unnamed.PrettyLogger;
import unnamed.ToastUtils;

public class VideoPreActivity extends BasePreActivity implements View.OnClickListener {
    private MyVideoView videoView;
    /**
     * Playback position in milliseconds, recorded by pauseVideo and sought to by resumeVideo; set
     * to 1 when playback completes.
     */
    private int savedPosition;
    private MediaController mediaController;
    /**
     * True from initData until the first onResume, so the playback initData has just started is
     * not sought again.
     */
    private boolean skipResume;
    /**
     * Kept in step with the controller by its overridden show/hide; a tap on the video layout
     * reads it to choose between hiding and showing.
     */
    private boolean controlsVisible;
    private LinearLayout actionLayout;
    private ImageView volumeIcon;
    private ImageView fullscreenIcon;
    /**
     * One of the User.ORIENTATION_* values. Click toggles and onConfigurationChanged change it,
     * onPause persists it, and adjustVideoSize reads it.
     */
    private int orientationMode;
    /**
     * Filled in by onPrepared only in the orientation-toggle branch; while either dimension is 0,
     * adjustVideoSize does nothing.
     */
    private int videoWidth;
    private int videoHeight;
    private AudioManager audioManager;
    /**
     * Level applied when not muted; the volume keys move it by volumeStep.
     */
    private int currentVolume;
    /**
     * A fifth of the stream maximum, rounded to nearest.
     */
    private int volumeStep;
    private int maxVolume;
    /**
     * Stream level when the screen opened, restored in onPause.
     */
    private int savedVolume;


    @Override
    public String getPageTitle() {
        return "视频详情页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_pre;
    }

    @Override
    public void initView() {
        videoView = findViewById(R.id.video);
    }

    @Override
    public void initData() {
        super.initData();
        skipResume = true;
        // Without fileInfo, initData stops here: no player, listeners, controller or volume
        // handling are set up.
        if (fileInfo == null) {
            return;
        }
        Uri playUri = null;
        // A local copy wins. Otherwise file type 1 plays the video link, type 2 plays the download
        // link, and any other type leaves the URI null.
        File file = new File(fileInfo.getFilePath());
        if (file.exists()) {
            playUri = Uri.parse(file.getAbsolutePath());
        } else {
            switch (fileInfo.getFileType()) {
                case 1:
                    playUri = Uri.parse(fileInfo.getVideoLink());
                    break;
                case 2:
                    playUri = Uri.parse(fileInfo.getDownloadLink());
                    break;
                default:
                    playUri = null;
                    break;
            }
        }
        actionLayout = findViewById(R.id.action_layout);
        findViewById(R.id.volume_layout).setOnClickListener(this);
        volumeIcon = findViewById(R.id.volume);
        RelativeLayout fullscreenLayout = findViewById(R.id.fullscreen_layout);
        fullscreenLayout.setOnClickListener(this);
        fullscreenIcon = findViewById(R.id.fullscreen);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        currentVolume = savedVolume;
        // For example, max 15 gives 3.0 + 0.5, truncated to 3; max 7 gives 1.4 + 0.5 = 1.9,
        // truncated to 1.
        volumeStep = (int) ((maxVolume / 5.0f) + 0.5f);
        // A stream already at 0 on entry marks the user as muted.
        if (savedVolume <= 0) {
            User.getInstance(this).setMute(true);
        }
        PrettyLogger.log("maxVolume defaultVolume stepVolume" + maxVolume + " .. " + savedVolume + " .. " + volumeStep);

        // Applies the mute state or currentVolume without showing the system volume panel.
        updateVolumeState(false);

        // The overridden hide/show keep controlsVisible and actionLayout in line with the
        // controller; exceptions from the base calls are printed and swallowed.
        mediaController = new MediaController(this) {
            @Override
            public void hide() {
                try {
                    super.hide();
                    controlsVisible = false;
                    PrettyLogger.log("controller hide");

                    if (actionLayout != null) {
                        actionLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void show() {
                try {
                    super.show();
                    controlsVisible = true;
                    PrettyLogger.log("controller show");

                    if (actionLayout != null) {
                        actionLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // loop the video from the start
                savedPosition = 1;
                videoView.seekTo(1);
                videoView.start();
                Analytics.logEventWithLabel(VideoPreActivity.this, "VieoPreActivity", "播放视频完成", "");
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                Analytics.logEventWithLabel(VideoPreActivity.this, "videoPreActivity", "视频播放页面-视频播放错误", "");
                ToastUtils.showToast(VideoPreActivity.this, getString(R.string.toast_cant_play_video), Toast.LENGTH_LONG);
                VideoPreActivity.this.finish();

                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, which would restart the loop.
                return true;
            }
        });
        try {
            videoView.setVideoURI(playUri);
            videoView.start();
            videoView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logError(this, "视频播放页面-视频播放错误", e, false);
        }
        findViewById(R.id.video_layout).setOnClickListener(this);
        // Orientation is restored from User only in this mode, and the prepared listener captures
        // the video size so adjustVideoSize can scale it.
        if (FacebookModeChecker.isMusicApp(this)) {
            orientationMode = User.getInstance(this).getScreenOrientation();
            if (orientationMode == User.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            updateFullscreenIcon();
            fullscreenLayout.setVisibility(View.VISIBLE);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoWidth = mp.getVideoWidth();
                    videoHeight = mp.getVideoHeight();
                    adjustVideoSize();
                }
            });
        } else {
            fullscreenLayout.setVisibility(View.GONE);
        }
        InterstitialAdManager.getInstance().load(this);
        Analytics.logEventWithLabel(this, "VieoPreActivity", "查看视频", "");
    }

    /**
     * Mute sets the stream to 0 but leaves currentVolume as it is, so unmuting returns to that
     * level. Unmuting from 0 starts at half the maximum, e.g. max 15 gives 7. The system panel
     * appears only when showVolumeUi is true.
     */
    private void updateVolumeState(boolean showVolumeUi) {
        try {
            if (User.getInstance(this).isMute()) {
                volumeIcon.setImageResource(R.drawable.volume_off);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, showVolumeUi ? AudioManager.FLAG_SHOW_UI : 0);
            } else {
                volumeIcon.setImageResource(R.drawable.ic_volume_up_white_24dp);
                if (currentVolume <= 0) {
                    currentVolume = maxVolume / 2;
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, showVolumeUi ? AudioManager
                        .FLAG_SHOW_UI : 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logError(VideoPreActivity.this, "VideoPreActivity/setVolumeState", e, false);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes seek back to savedPosition and show the controller.
        if (!skipResume) {
            resumeVideo();
        }
        skipResume = false;
        // Applied again on every resume because onPause set the stream back to savedVolume.
        updateVolumeState(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
        try {
            // Puts the stream back to the level it had when the screen opened, undoing volume
            // changes made here.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Analytics.logError(this, "VideoPreActivity/onPause/adjustVolume", e, false);
        }
        // Saved so the next time this screen opens it uses the same orientation.
        User.getInstance(this).setScreenOrientation(orientationMode);
        User.getInstance(this).save(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other orientation values leave orientationMode unchanged, but the icon and the size are
        // still refreshed.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = User.ORIENTATION_LANDSCAPE;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationMode = User.ORIENTATION_PORTRAIT;
        }
        updateFullscreenIcon();
        adjustVideoSize();
    }

    /**
     * Only seeks and calls no start(). The controller is shown 500 ms later through the handler,
     * and only if one exists.
     */
    public void resumeVideo() {
        try {
            videoView.seekTo(savedPosition);
            if (handler != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mediaController != null && videoView != null) {
                            try {
                                mediaController.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Analytics.logError(VideoPreActivity.this, "VideoPreActivity/resumeVideo", e, false);
                            }
                        }
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseVideo() {
        try {
            // The position is recorded only when the view can pause; otherwise savedPosition keeps
            // its previous value.
            if (videoView.canPause()) {
                videoView.pause();
                savedPosition = videoView.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears every child of the controller's parent view group before the reference is
        // dropped. A missing parent or a parent that is not a ViewGroup throws, and the catch
        // absorbs it.
        if (mediaController != null) {
            try {
                ((ViewGroup) mediaController.getParent()).removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mediaController = null;
        try {
            if (videoView != null) {
                // suspend releases the player behind the view.
                videoView.suspend();
            }
            videoView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empties Glide's in-memory image cache as the screen goes away.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // AUDIO_SERVICE lookups go to the application context, so the AudioManager taken in
        // initData does not come from this activity's context; all other services use the normal
        // base context.
        super.attachBaseContext(new ContextWrapper(newBase) {

            @Override
            public Object getSystemService(String name) {
                try {
                    if (Context.AUDIO_SERVICE.equals(name)) {
                        return getApplicationContext()
                                .getSystemService(name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.getSystemService(name);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.volume_layout:
                Analytics.logEventWithParam(this, "videoPreActivity", "click mute");
                // Flips the stored mute flag, saves it and applies it without the system volume
                // panel.
                User.getInstance(this).setMute(!User.getInstance(this).isMute());
                User.getInstance(this).save(this);
                updateVolumeState(false);

                break;
            case R.id.fullscreen_layout:
                // orientationMode changes here at once, before any configuration change arrives,
                // and onPause saves it to User.
                Analytics.logEventWithLabel(this, "videoPreActivity", "change screen orientation", "");
                // exit FullScreen
                if (orientationMode == User.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    orientationMode = User.ORIENTATION_PORTRAIT;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    orientationMode = User.ORIENTATION_LANDSCAPE;
                }
                break;
            case R.id.video_layout:
                Analytics.logEventWithLabel(this, "videoPreActivity", "click video layout", "");
                if (mediaController != null) {
                    try {
                        // The tap toggles the controller according to the tracked visibility.
                        if (controlsVisible) {
                            mediaController.hide();
                        } else {
                            mediaController.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Analytics.logError(VideoPreActivity.this, "VideoPreActivity/resumeVideo", e, false);
                    }
                }
                break;
        }
    }

    private void updateFullscreenIcon() {
        if (orientationMode == User.ORIENTATION_LANDSCAPE) {
            fullscreenIcon.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
        } else {
            fullscreenIcon.setImageResource(R.drawable.ic_fullscreen_white_24dp);
        }
    }

    private void adjustVideoSize() {
        // When the size is locked, the view keeps the dimensions from its layout.
        if (FacebookModeChecker.isVideoSizeLocked(this)) {
            return;
        }
        // Returns early until onPrepared has supplied both dimensions, which also keeps the
        // divisions below away from zero.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);// 获取分辨率
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        PrettyLogger.log("screenWidth = " + screenWidth + "..." + "screenHeight = " + screenHeight);
        PrettyLogger.log("videoWidth = " + videoWidth + ".. videoHeight = " + videoHeight);

        // Portrait fills the screen width and keeps the aspect ratio: a 1080 px wide screen and a
        // 640x360 video give height 1080*360/640 = 607. Landscape fills the height: 1080 px high
        // and 640x360 give width 640*1080/360 = 1920.
        if (orientationMode == User.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = screenWidth;
            params.height = (int) (screenWidth * (videoHeight * 1.0f) / videoWidth);
            videoView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = (int) (videoWidth * 1.0f * screenHeight / videoHeight);
            params.height = screenHeight;
            videoView.setLayoutParams(params);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // For example, 13 + 3 with max 15 gives 16, clamped to 15. Volume up always clears
                // mute. A maximum of 0 skips the clamp.
                currentVolume = currentVolume + volumeStep;
                if (maxVolume != 0 && currentVolume >= maxVolume) {
                    currentVolume = maxVolume;
                }
                PrettyLogger.log("key code volume up = " + currentVolume);
                User.getInstance(this).setMute(false);
                User.getInstance(this).save(this);
                updateVolumeState(true);

                Analytics.logEventWithLabel(this, "videoPreActivity", "click volume up", "");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Dropping to 0 or below clamps to 0 and sets mute. A level still above 0 leaves
                // the mute flag as it is.
                currentVolume = currentVolume - volumeStep;
                if (currentVolume <= 0) {
                    currentVolume = 0;
                }
                PrettyLogger.log("key code volume down " + currentVolume);
                if (currentVolume <= 0) {
                    User.getInstance(this).setMute(true);
                    User.getInstance(this).save(this);
                }
                updateVolumeState(true);
                Analytics.logEventWithLabel(this, "videoPreActivity", "click volume down", "");

                break;
            case KeyEvent.KEYCODE_BACK:
                // The screen finishes first, then InterstitialAdManager is asked to show on the
                // activity MainTabActivity reports as active.
                finish();
                InterstitialAdManager.getInstance().showIfReady(MainTabActivity.getActiveActivity(this), 4);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the volume and back keys, so the system does not handle them as
        // well.
        return true;
    }

}
