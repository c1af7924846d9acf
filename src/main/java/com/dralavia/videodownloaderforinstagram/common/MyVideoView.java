/*
 * A VideoView that adds nothing: each constructor only forwards to VideoView, so it behaves
 * exactly like the platform view.
 */
package com.dralavia.videodownloaderforinstagram.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 视频预览页面的 VideoView
 */
public class MyVideoView extends VideoView {

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
