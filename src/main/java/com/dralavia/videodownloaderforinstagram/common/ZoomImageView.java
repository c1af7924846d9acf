/*
 * An image view driven by its own Matrix. fitCenter scales the drawable into the view and centres
 * it. Pinch gestures then scale that matrix around the fingers' focus point, keeping the total
 * zoom between 1 and 4. A new drawable, a size change, or pinching back down to 1 each returns the
 * image to the fitted state.
 */
package com.dralavia.videodownloaderforinstagram.common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import unnamed.MathUtils;

/**
 * 可双指缩放的图片控件，图片先居中显示，缩放范围 1 到 4 倍
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted image, where 1 means fitted; only fitCenter resets it.
     */
    private float scale = 1f;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the total zoom: a scale of 3 times a factor of 1.5 is 4.5, capped at 4.
                float target = MathUtils.clamp(scale * detector.getScaleFactor(), 1f, MAX_SCALE);
                // Reaching 1 refits from scratch instead of scaling, which also clears any offset
                // that earlier focus-point scaling left.
                if (target == 1f) {
                    fitCenter();
                    return true;
                }
                // The matrix already holds the current zoom, so only the ratio is applied: 4 / 3
                // in the example above.
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                scale = target;
                setImageMatrix(matrix);
                return true;
            }
        });
        fitCenter();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1 && getParent() != null) {
            // 双指缩放时不让外层 ViewPager 翻页
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        // Always consumes the event so the detector keeps receiving the rest of the gesture.
        return true;
    }

    private void fitCenter() {
        Drawable drawable = getDrawable();
        // 构造函数里设置图片时 matrix 还没有创建
        if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A drawable without an intrinsic size reports -1 and is left unfitted.
        if (width <= 0 || height <= 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }
}
