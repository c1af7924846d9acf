package com.dralavia.videodownloaderforinstagram.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.DeviceInfo;

/**
 * The image viewer loads the downloaded file (or, before the download ends, its link) into
 * its zoom view. Robolectric's bitmaps can't be decoded by Glide here, so the test reads what
 * Glide's request on the view was given.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Object shown(FileInfo info) {
        ImagePreActivity viewer = (ImagePreActivity) Start.open(new Intent(app, ImagePreActivity.class).putExtra("fileInfo", info));
        return ReflectionHelpers.getField(viewer.findViewById(R.id.iv_zoom).getTag(), "model");
    }

    @Test
    public void showsTheDownloadedImage() throws Exception {
        File file = new File(DeviceInfo.getDownloadDir(app), "pic.jpg");
        new FileOutputStream(file).close();
        FileInfo info = new FileInfo();
        info.setFilePath(file.getAbsolutePath());
        info.setImageLink("http://127.0.0.1:9/pic.jpg");
        info.setFileType(0);
        assertEquals(file.getAbsolutePath(), shown(info));
    }

    @Test
    public void anImageNotYetDownloadedIsShownFromItsLink() {
        FileInfo info = new FileInfo();
        info.setFilePath("/nowhere/pic.jpg");
        info.setImageLink("http://127.0.0.1:9/pic.jpg");
        info.setFileType(0);
        assertEquals("http://127.0.0.1:9/pic.jpg", shown(info));
    }
}
