/*
 * Shows a small overlay button in the bottom-right corner of the screen through the WindowManager,
 * slides it in, and removes it when it is tapped or when a touch lands outside it.
 * createFloatButton builds and adds the overlay window while showState is not shown, then sets
 * showState so further calls skip building it. A tap calls fadeOutAndHide directly; an outside
 * touch reaches it through a handler message. fadeOutAndHide fades the image and detaches the
 * layout when the fade ends, or detaches at once if the button is not marked shown. The layout,
 * floatImage and windowManager fields are shared between creation and removal, so they always
 * refer to the most recently built overlay.
 */
package com.dralavia.videodownloaderforinstagram.service;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.activity.EmptyActivity;
import com.dralavia.videodownloaderforinstagram.vo.User;

import org.greenrobot.eventbus.EventBus;

import unnamed.DownloadTools;
import unnamed.Analytics;
import unnamed.DebugLog;
import unnamed.FloatWindowTouchEvent;
import unnamed.CrashReporter;

public class LaunchFloatButton {


    private LinearLayout layout;
    private WindowManager windowManager;


    /**
     * Logs a label and delegates to createFloatButton; while the button is marked shown, a repeat
     * call only logs.
     */
    public void show(Activity context) {
        DebugLog.log(context, "\u542f\u52a8\u65b9\u6cd5\u5c0f\u5f39\u7a97");
        createFloatButton(context);
    }

    /**
     * Hides the image and detaches the overlay; any exception, such as removing a layout that is
     * already detached, is caught and printed, so callers may call this more than once.
     */
    private void removeFloat() {
        try {
            if (floatImage != null) {
                floatImage.setVisibility(View.GONE);
            }

            if (layout != null) {
                // 移除悬浮窗口
                windowManager.removeView(layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private ImageView floatImage;
    /**
     * Message code that the handler maps to fadeOutAndHide.
     */
    private final int msgHide = 1;
    /**
     * State values for showState; it starts hidden so the first show builds the overlay.
     */
    private final int stateShown = 0;
    private final int stateHidden = 1;
    // 0显示，1消失
    private int showState = stateHidden;

    /**
     * When the button is shown and built, flips the state to hidden before animating, so a second
     * click or outside touch during the 500 ms fade takes the else branch instead of starting
     * another fade.
     */
    private void fadeOutAndHide() {
        if (showState == stateShown && layout != null) {
            showState = stateHidden;
            fadeOut(floatImage);
        } else {
            removeFloat();
        }
    }

    // 创建悬浮按钮
    private void createFloatButton(Activity activity) {
        try {

            // Setting showState to shown before the window exists makes re-entry skip this block,
            // so a second overlay is not added.
            if (showState != stateShown) {
                DebugLog.log(activity, "\u542f\u52a8\u65b9\u6cd5\u5c0f\u5f39\u7a97:\u663e\u793a\u60ac\u6d6e\u6309\u94ae");
                showState = stateShown;
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // 获取WindowManager
                windowManager = (WindowManager) activity.getApplication()
                        .getSystemService(Context.WINDOW_SERVICE);

                // Chooses the window type by API level: 26 and up use TYPE_APPLICATION_OVERLAY,
                // which the platform requires there for app overlays; 24–25 use TYPE_SYSTEM_ALERT;
                // 19–23 default to TYPE_TOAST; older levels use TYPE_PHONE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    lp.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    lp.type = LayoutParams.TYPE_SYSTEM_ALERT;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    lp.type = LayoutParams.TYPE_TOAST;
                    try {
                        // For a device model containing the given substring (case-insensitive) on
                        // API 20–22, strictly above KITKAT (19) and below M (23), TYPE_PHONE
                        // replaces TYPE_TOAST; if reading the model throws, TYPE_TOAST stays.
                        String model = android.os.Build.MODEL;
                        if (!TextUtils.isEmpty(model) && model.toLowerCase().contains("vivo")) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                lp.type = LayoutParams.TYPE_PHONE;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    lp.type = LayoutParams.TYPE_PHONE;
                }
                lp.format = PixelFormat.RGBA_8888;
                // FLAG_NOT_FOCUSABLE keeps key input going to the window underneath;
                // FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE for touches elsewhere, which
                // the touch listener below uses to hide the button.
                lp.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                // With RIGHT|BOTTOM gravity, x and y are offsets from the bottom-right corner, so
                // 0,0 pins the window into that corner.
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.x = 0;
                lp.y = 0;
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // Inflated from the application context with no parent; WRAP_CONTENT sizes the
                // window to whatever the layout needs.
                LayoutInflater inflater = LayoutInflater.from(activity.getApplication());
                layout = (LinearLayout) inflater.inflate(R.layout.float_layout, null);
                windowManager.addView(layout, lp);


                floatImage = layout.findViewById(R.id.float_id);
                layout.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


                // A tap starts the hide, resets the user's current module to 0 when MainActivity
                // is not showing (saving only if it was not already 0), opens EmptyActivity, posts
                // a FloatWindowTouchEvent on the default EventBus and logs an analytics event.
                floatImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        fadeOutAndHide();
                        DebugLog.log(activity, "\u542f\u52a8\u65b9\u6cd5\u5c0f\u5f39\u7a97:\u70b9\u51fb\u60ac\u6d6e\u6309\u94ae");

                        if (!MainActivity.isMainShowing) {
                            if (User.getInstance(activity).getCurrentModule() != 0) {
                                User.getInstance(activity).setCurrentModule(0);
                                User.getInstance(activity).save(activity);
                            }
                        }

                        Intent intent = new Intent(activity, EmptyActivity.class);
                        activity.startActivity(intent);

                        EventBus.getDefault().post(new FloatWindowTouchEvent());
                        Analytics.logEventWithLabel(activity, "\u542f\u52a8\u65b9\u6cd5\u5c0f\u5f39\u7a97", "\u70b9\u51fb\u60ac\u6d6e\u6309\u94ae\uff0c\u8fdb\u5165instaget", "");

                    }
                });
                // Outside touches hide the button through a handler message rather than a direct
                // call; returning false leaves the event unconsumed.
                layout.setOnTouchListener(new View.OnTouchListener() {
                    //隐藏悬浮按钮
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            DebugLog.log(activity, "\u542f\u52a8\u65b9\u6cd5\u5c0f\u5f39\u7a97:\u89e6\u6478\u5176\u4ed6\u90e8\u5206\u5173\u95ed\u60ac\u6d6e\u6309\u94ae");
                            handler.sendEmptyMessage(msgHide);
                            Analytics.logEventWithLabel(activity, "\u542f\u52a8\u65b9\u6cd5\u5c0f\u5f39\u7a97", "\u89e6\u6478\u5176\u4ed6\u90e8\u5206\u5173\u95ed\u60ac\u6d6e\u6309\u94ae", "");
                        }
                        return false;
                    }

                });

                // The image starts hidden and appears after 300 ms together with the slide, so it
                // is not seen at its resting spot before the animation begins.
                floatImage.setVisibility(View.GONE);
                layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatImage.setVisibility(View.VISIBLE);
                        slideIn(activity, floatImage);
                    }
                }, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.getInstance().report(activity, e);
        }
    }


    // 隐藏
    private Handler handler = new Handler() {
        // Runs on the looper of the thread that created this object, since the Handler is built
        // with no arguments.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case msgHide:
                    fadeOutAndHide();
                    break;

                default:
                    break;
            }
        }

    };


    /**
     * Animates translationX from 100 dp, converted to pixels by DownloadTools.dpToPx, down to 0
     * over 500 ms, so the view enters from its right and ends at its laid-out position.
     */
    private void slideIn(Context activity, View view) {
        try {
            ObjectAnimator animation = ObjectAnimator.ofFloat(
                    view, "translationX", new float[]{DownloadTools.dpToPx(activity, 100.0F), 0f});
            animation.setDuration(500);
            animation.start();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.getInstance().report(activity, e);
        }

    }


    /**
     * Fades alpha from 1 to 0 over 500 ms; the listener is attached after start(), and since only
     * onAnimationEnd does work, which fires after the fade, nothing it needs is missed.
     */
    private void fadeOut(View view) {
        try {
            ObjectAnimator animation = ObjectAnimator.ofFloat(
                    view, "alpha", new float[]{1f, 0f});
            animation.setDuration(500);
            animation.start();
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the fade, the image is hidden and the layout detached, and removeFloat
                    // repeats both steps inside its own try, so an exception from that second
                    // removal is printed rather than thrown; the catch here also calls removeFloat
                    // if the first removal fails.
                    try {
                        if (floatImage != null) {
                            floatImage.setVisibility(View.GONE);
                        }
                        if (windowManager != null && layout != null) {
                            windowManager.removeView(layout);
                        }
                        removeFloat();
                    } catch (Exception e) {
                        e.printStackTrace();
                        removeFloat();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
