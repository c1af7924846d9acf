/*
 * A ViewPager whose swiping can be switched off. While scrolling is disabled it neither intercepts
 * nor handles touches, so its children still receive them.
 */
package com.dralavia.videodownloaderforinstagram.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
    /**
     * Defaults to false, so swiping stays off until setEnableScroll(true) is called.
     */
    private boolean scrollEnabled;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.scrollEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // An exception from the superclass's interception is printed and treated as not
        // intercepting.
        try {
            return this.scrollEnabled && super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setEnableScroll(boolean scrollable) {
        this.scrollEnabled = scrollable;
    }
}
