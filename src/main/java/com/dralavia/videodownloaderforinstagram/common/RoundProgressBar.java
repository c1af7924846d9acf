/*
 * Draws a faint full ring and, over it, a white arc whose sweep is the progress share of 360
 * degrees, starting at the top; setProgress clamps the value and redraws.
 */
package com.dralavia.videodownloaderforinstagram.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 历史列表里的圆形下载进度，进度 0 到 100，从顶部顺时针画
 */
public class RoundProgressBar extends View {

    private Paint paint;
    private RectF oval = new RectF();
    private float strokeWidth;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 3 dp stroke in pixels, e.g. 9 px at density 3.
        strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so -5 draws no arc and 150 draws a full ring.
        this.progress = progress < 0 ? 0 : (progress > 100 ? 100 : progress);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2;
        // Inset by half the stroke on each side so that the stroke is not clipped at the view
        // edges.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // 底圈
        paint.setColor(0x55FFFFFF);
        canvas.drawArc(oval, 0, 360, false, paint);
        // 进度
        paint.setColor(Color.WHITE);
        // Angle -90 is the top; progress 25 gives a sweep of 360 * 25 / 100 = 90 degrees,
        // clockwise to the right.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
