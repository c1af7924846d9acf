/*
 * Shows a small overlay button in the bottom-right corner of the screen for as long as the service
 * lives. onCreate queues a show message, and showButton adds the overlay window, waits 300 ms and
 * slides the button in. A tap on the button, a touch outside the overlay or a ResumeEvent from
 * EventBus leads to hideButton. hideButton fades the button out, removes the window and stops the
 * service. Shows and hides arrive through messageHandler or a view click, so window changes run on
 * the main thread, and showState keeps repeated shows from adding a second window.
 */
package com.dralavia.videodownloaderforinstagram.service;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.vo.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.Analytics;
import unnamed.DebugLog;
import unnamed.DownloadTools;
import unnamed.FloatWindowTouchEvent;
import unnamed.ResumeEvent;

public class FloatingService extends Service {
    private WindowManager windowManager;
    private LinearLayout floatLayout;
    private ImageView floatButton;

    /**
     * Message codes for messageHandler.
     */
    private final int msgShow = 0;
    private final int msgHide = 1;
    /**
     * showState starts hidden. showButton sets it to shown before adding the window, and
     * hideButton sets it to hidden before fading out.
     */
    private final int stateShown = 0;
    private final int stateHidden = 1;
    private int showState = stateHidden;

    /**
     * A Handler built without a looper argument binds to the thread that creates the service, the
     * main thread. Messages posted from EventBus's background thread are therefore handled where
     * views can be touched.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgShow:
                    showButton();
                    break;
                case msgHide:
                    hideButton();
                    break;
                default:
                    break;
            }
        }
    };


    @SuppressWarnings("unused")
    public FloatingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers for ResumeEvent. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        if (messageHandler != null) {
            // The show is posted rather than called, so the window is added after onCreate
            // returns.
            messageHandler.sendEmptyMessage(msgShow);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // After a fade-out the window has already been removed, so removeView throws here and the
        // catch absorbs it.
        try {
            if (floatButton != null) {
                floatButton.setVisibility(View.GONE);
            }
            if (floatLayout != null) {
                windowManager.removeView(floatLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void hideButton() {
        // With no button on screen there is nothing to fade, so the service stops at once.
        if (showState != stateShown || floatLayout == null) {
            // 按钮没有显示时直接结束服务
            stopSelf();
            return;
        }
        showState = stateHidden;
        fadeOutButton(floatButton);
    }

    private void showButton() {
        // A second show while the button is visible returns here, so repeated show messages never
        // add a second overlay window.
        if (showState == stateShown) {
            return;
        }
        DebugLog.log(FloatingService.this, "\u663e\u793a\u60ac\u6d6e\u6309\u94ae");
        showState = stateShown;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The window type depends on the platform level. API 26 and up uses
        // TYPE_APPLICATION_OVERLAY, 24 to 25 uses TYPE_SYSTEM_ALERT, 19 to 23 uses TYPE_TOAST, and
        // anything below 19 uses TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
            try {
                String model = Build.MODEL;
                if (!TextUtils.isEmpty(model)) {
                    String vivoName = "vivo";
                    if (model.toLowerCase().contains(vivoName)) {
                        // Models whose lowercased name contains the given string switch to
                        // TYPE_PHONE on API 20 to 22, that is above 19 and below 23. An exception
                        // while reading the model leaves TYPE_TOAST in place.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            params.type = WindowManager.LayoutParams.TYPE_PHONE;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input with the app underneath. WATCH_OUTSIDE_TOUCH delivers the
        // ACTION_OUTSIDE events that the touch listener below uses to hide the button.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // With x and y at 0, the window sits flush in the bottom-right corner.
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.float_layout, null);
        windowManager.addView(floatLayout, params);
        floatButton = floatLayout.findViewById(R.id.float_id);
        floatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides and the service begins stopping before the main activity opens.
                hideButton();
                DebugLog.log(FloatingService.this, "\u70b9\u51fb\u60ac\u6d6e\u6309\u94ae");

                // Resets the saved module to 0 when the main activity is not showing, the same
                // rule the clipboard service applies after it starts a download.
                if (!MainActivity.isMainShowing && User.getInstance(FloatingService.this).getCurrentModule() != 0) {
                    User.getInstance(FloatingService.this).setCurrentModule(0);
                    User.getInstance(FloatingService.this).save(FloatingService.this);
                }

                //点击打开主界面
                Intent intent = new Intent(FloatingService.this, MainActivity.class);
                // NEW_TASK is required to start an activity from a service. SINGLE_TOP reuses an
                // existing top instance, which then gets this intent through onNewIntent.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from", "from_touch_floating_window");
                startActivity(intent);
                EventBus.getDefault().post(new FloatWindowTouchEvent());
                Analytics.logEventWithLabel(FloatingService.this, "\u540e\u53f0\u670d\u52a1", "\u70b9\u51fb\u60ac\u6d6e\u6309\u94ae\uff0c\u8fdb\u5165instaget", "");
            }
        });
        floatLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    DebugLog.log(FloatingService.this, "\u89e6\u6478\u5176\u4ed6\u90e8\u5206\u5173\u95ed\u60ac\u6d6e\u6309\u94ae");
                    // The hide goes through the handler, and returning false leaves the event
                    // unconsumed.
                    messageHandler.sendEmptyMessage(msgHide);
                    Analytics.logEventWithLabel(FloatingService.this, "\u540e\u53f0\u670d\u52a1", "\u89e6\u6478\u5176\u4ed6\u90e8\u5206\u5173\u95ed\u60ac\u6d6e\u6309\u94ae", "");
                }
                return false;
            }
        });
        // The button starts gone and appears 300 ms after the window is added, then slides in.
        floatButton.setVisibility(View.GONE);
        floatLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                floatButton.setVisibility(View.VISIBLE);
                slideInButton(floatButton);
            }
        }, 300);
    }

    private void slideInButton(View view) {
        // The button slides from 100 dp right of its place to its laid-out position over 500 ms.
        float translation = DownloadTools.dpToPx(this, 100.0F);
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationX", translation, 0.0F);
        animation.setDuration(500);
        animation.start();
    }

    private void fadeOutButton(View view) {
        // Fades over 500 ms, and only the end callback acts. It removes the overlay window and
        // stops the service, and an exception there still ends in stopSelf.
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.f);
        animation.setDuration(500);
        animation.start();
        animation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (floatButton != null) {
                        floatButton.setVisibility(View.GONE);
                    }
                    if (windowManager != null && floatLayout != null) {
                        windowManager.removeView(floatLayout);
                    }
                    stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * This runs on a background thread, so it only posts the hide message and does not touch
     * views.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(ResumeEvent resumeEvent) {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(msgHide);
        }
    }
}
