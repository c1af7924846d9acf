/*
 * A popup window that shows an inflated layout at its natural size. It closes on a tap on its
 * content or, being focusable and outside-touchable, on a touch outside it, and getView exposes
 * the inflated root so callers can fill or wire it.
 */
package com.dralavia.videodownloaderforinstagram.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class MenuPopupWindow extends PopupWindow{

    private View contentView;
    private boolean dismissOnClick = true;

    public MenuPopupWindow(Context context, View anchor, int layoutId) {
        super(context);
        contentView = View.inflate(context,layoutId,null);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background lets the popup handle outside touches without drawing a
        // backdrop of its own.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView);
        update();
        setupDismissListener();
    }

    /**
     * Any tap on the content root closes the popup while dismissOnClick is true, which is its
     * initial value.
     */
    public void setupDismissListener() {
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnClick)
                    dismiss();
            }
        });
    }

    public View getView() {
        return contentView;
    }
}
