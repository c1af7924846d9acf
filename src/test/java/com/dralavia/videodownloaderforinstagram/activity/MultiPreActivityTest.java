/*
 * Tests the viewer for a multi-item post: a FileInfo of type 8 holding two Notes, an image then a
 * video, passed in the "fileInfo" extra. The first test checks that the "n/total" counter follows
 * the ViewPager. It also checks that tapping the video page's preview starts VideoPreActivity with
 * that Note's video link. The second test posts events on the default EventBus. The viewer must
 * ignore a delete event with another date and link, and finish for one matching both or for a
 * CloseEvent.
 */
package com.dralavia.videodownloaderforinstagram.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;
import com.dralavia.videodownloaderforinstagram.vo.Note;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CloseEvent;
import unnamed.LongStringHolder;

/** The multi-item post viewer pages through the post and closes when the post goes. */
@RunWith(RobolectricTestRunner.class)
public class MultiPreActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MultiPreActivity open() {
        FileInfo post = new FileInfo();
        // Date 5 and this download link are what the delete event below is matched against.
        post.setFileType(8);
        post.setDate(5L);
        post.setDownloadLink("https://www.instagram.com/p/m/");
        Note image = new Note();
        image.setImageUrl("http://127.0.0.1:9/a.jpg");
        Note video = new Note();
        video.setVideo(true);
        video.setImageUrl("http://127.0.0.1:9/b.jpg");
        video.setVideoUrl("http://127.0.0.1:9/b.mp4");
        // Order sets the pages: the image is page 1 and the video page 2, so "1/2" shows first.
        post.noteArray.add(image);
        post.noteArray.add(video);
        return (MultiPreActivity) Start.open(new Intent(app, MultiPreActivity.class).putExtra("fileInfo", post));
    }

    @Test
    public void pagesThroughThePostAndPlaysItsVideo() {
        MultiPreActivity viewer = open();
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        TextView number = viewer.findViewById(R.id.number);
        assertEquals("1/2", number.getText().toString());

        pager.setCurrentItem(1);
        assertEquals("2/2", number.getText().toString());
        // Fragment index 1 is the video page; its preview click starts the player, read straight
        // from the queue.
        Fragment page = viewer.getSupportFragmentManager().getFragments().get(1);
        page.getView().findViewById(R.id.video_preview).performClick();
        Intent played = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPreActivity.class.getName(), played.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/b.mp4", ((FileInfo) played.getSerializableExtra("fileInfo")).getVideoLink());
    }

    @Test
    public void closesWhenItsPostIsDeletedOrTheAppCloses() {
        MultiPreActivity viewer = open();
        // Both the date and the link differ from the post's, so the viewer stays open.
        EventBus.getDefault().post(new LongStringHolder(6L, "https://www.instagram.com/p/other/"));
        assertFalse(viewer.isFinishing());
        // Same date 5 and same link as the post, so the viewer finishes.
        EventBus.getDefault().post(new LongStringHolder(5L, "https://www.instagram.com/p/m/"));
        assertTrue(viewer.isFinishing());

        // A fresh viewer for the close event, since the first one has already finished.
        MultiPreActivity again = open();
        EventBus.getDefault().post(new CloseEvent());
        assertTrue(again.isFinishing());
    }
}
