/*
 * Draws a horizontal fill bar. The whole view is painted in one colour, then a rectangle from the
 * left edge, sized by progress out of 10000, is painted over it in the other colour.
 */
package com.evsaria.superb.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义View，可以做百分比剪切的效果
 */
public class GifClipView extends View {
    private int progress; // 进度，取值 0~10000
    private int width;
    private int height;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progressColor;
    private int backgroundColor;

    public GifClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * baseColor is used for the filled part drawn last, and progressedColor for the full-size
     * background.
     */
    public void setColors(int baseColor, int progressedColor) {
        this.progressColor = baseColor;
        this.backgroundColor = progressedColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null) {
            paint.setColor(backgroundColor);
            canvas.drawRect(0, 0, width, height, paint);

            paint.setColor(progressColor);
            // The fill width scales linearly: with width 400 and progress 2500, it spans 400 *
            // 2500 / 10000 = 100 pixels.
            canvas.drawRect(0, 0, 1.0f * width * progress / 10000.0f, height, paint);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Clamping to 0..10000 keeps the fill inside the view; invalidate then schedules onDraw.
        this.progress = Math.max(Math.min(10000, progress), 0);
        invalidate();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is cached here for onDraw, so both rectangles have zero size until the first layout
        // pass.
        this.width = right - left;
        this.height = bottom - top;
    }
}
