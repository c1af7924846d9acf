/*
 * An ImageView that logs drawing failures instead of passing them on. Any Exception or Error
 * thrown by the normal draw is caught, reported through DebugLog and printed, and the draw then
 * simply ends. It also stores a position string set by callers.
 */
package com.dralavia.videodownloaderforinstagram.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.DebugLog;

public class MyImageView extends ImageView {

    private Context context;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            DebugLog.getInstance().logThrowable(e);
            e.printStackTrace();
        } catch (Error error) {
            DebugLog.getInstance().logThrowable(error);
            error.printStackTrace();
        }
    }

    private String position;

    public void setPosition(String position) {
        this.position = position;
    }

}
