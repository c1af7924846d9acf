/*
 * Tests VideoPreActivity with FileInfos of type 1 built by video(). When the file exists, the
 * video view is given its path and started; when it does not, the view gets the FileInfo's video
 * link. The mute button sets the User flag and drops the music stream to 0. Pausing the activity
 * brings the stream back to the 7 set before. The orientation switch stays hidden in this flavour.
 */
package com.dralavia.videodownloaderforinstagram.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.common.MyVideoView;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;
import com.dralavia.videodownloaderforinstagram.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.DeviceInfo;

/** The video player plays the file; mute silences the device until the player is left. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * File type 1 with a fixed link; only the path differs between the two tests.
     */
    private static FileInfo video(String path) {
        FileInfo info = new FileInfo();
        info.setFilePath(path);
        info.setVideoLink("http://127.0.0.1:9/v.mp4");
        info.setFileType(1);
        return info;
    }

    @Test
    public void playsTheFileAndMutesTheDeviceUntilLeft() throws Exception {
        File file = new File(DeviceInfo.getDownloadDir(app), "v.mp4");
        // An empty file is enough; the test only checks which source the player is given.
        new FileOutputStream(file).close();
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        // 7 is the level expected back after pause, against which mute's 0 is seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Starts unmuted so the click below turns mute on.
        User.getInstance(app).setMute(false);

        // The controller is kept, not just the activity, so the test can pause it later.
        ActivityController<VideoPreActivity> player = Robolectric.buildActivity(VideoPreActivity.class,
                new Intent(app, VideoPreActivity.class).putExtra("fileInfo", video(file.getAbsolutePath()))).setup();
        ShadowVideoView view = shadowOf((MyVideoView) player.get().findViewById(R.id.video));
        assertEquals(file.getAbsolutePath(), view.getVideoURIString());
        // setup() runs through resume, and by then playback has been started.
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        // the orientation switch belongs to the Facebook flavour only
        assertEquals(View.GONE, player.get().findViewById(R.id.fullscreen_layout).getVisibility());

        player.get().findViewById(R.id.volume_layout).performClick();
        assertTrue(User.getInstance(app).isMute());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Pausing alone brings the stream back to its earlier level of 7.
        player.pause();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aVideoNotYetDownloadedIsStreamedFromItsLink() {
        VideoPreActivity player = Robolectric.buildActivity(VideoPreActivity.class,
                new Intent(app, VideoPreActivity.class).putExtra("fileInfo", video("/nowhere/v.mp4"))).setup().get();
        // "/nowhere" holds no file, so the player is given the link instead.
        assertEquals("http://127.0.0.1:9/v.mp4", shadowOf((MyVideoView) player.findViewById(R.id.video)).getVideoURIString());
    }
}
