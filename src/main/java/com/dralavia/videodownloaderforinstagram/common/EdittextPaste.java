/*
 * An edit text that posts a ClipboardCheckEvent on the default EventBus after a Paste menu item
 * has been handled normally.
 */
package com.dralavia.videodownloaderforinstagram.common;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import org.greenrobot.eventbus.EventBus;

import unnamed.ClipboardCheckEvent;

/**
 * 链接输入框：粘贴时通知下载页面检查剪切板中的链接
 */
public class EdittextPaste extends AppCompatEditText {

    public EdittextPaste(Context context) {
        super(context);
    }

    public EdittextPaste(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EdittextPaste(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass runs first, so the pasted text is already in the field when subscribers
        // handle the event.
        boolean result = super.onTextContextMenuItem(id);
        if (id == android.R.id.paste) {
            EventBus.getDefault().post(new ClipboardCheckEvent());
        }
        return result;
    }
}
