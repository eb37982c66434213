/*
 * Circular progress view that draws a full ring in roundColor and, on top of it, an arc in
 * roundProgressColor. The arc starts at twelve o'clock and sweeps clockwise in proportion to
 * progress out of 100. onLayout records the size, recomputes the stroke width from the width and
 * rebuilds the paint. onDraw therefore depends on a layout pass having run first.
 */
package com.evsaria.android.uikit.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evsaria.android.uikit.R;

public class SaveProgressBar extends View {
    private int viewWidth;
    private int viewHeight;
    private Paint paint;
    private float progress = 0.f;
    /**
     * Progress is treated as a percentage: 25 sweeps 90 degrees.
     */
    private final float maxProgress = 100.f;
    int roundColor;
    int roundProgressColor;

    private ValueAnimator animator;
    private final long animDuration = 300;

    private float strokeWidth = 40;
    private float defaultValue = -1;

    public SaveProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr);
    }

    public SaveProgressBar(Context context) {
        this(context, null);
    }

    public SaveProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = null;
        try {
            attributes = context.obtainStyledAttributes(attrs, R.styleable.SaveProgressBar);
            // When the attributes are absent, the ring defaults to the platform darker gray and
            // the arc to holo red dark.
            roundColor = attributes.getColor(R.styleable.SaveProgressBar_roundColor, getResources().getColor(android.R.color.darker_gray));
            roundProgressColor = attributes.getColor(R.styleable.SaveProgressBar_roundProgressColor, getResources().getColor(android.R.color.holo_red_dark));
        } finally {
            attributes.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        updateStrokeWidth();
        initPaint();
    }

    private void updateStrokeWidth() {
        // The stroke is 3.75% of the width: a 400 px wide view gets a 15 px stroke.
        strokeWidth = viewWidth * 0.0375f;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true); //消除锯齿
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(strokeWidth); //线宽
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width and color are set again on every draw because the previous frame left the paint
        // configured for the progress arc.
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(roundColor);
        // The radius is inset by half the stroke so the ring's outer edge touches the bounds.
        // Width 400 with stroke 15 gives a radius of 200 - 7.5 = 192.5.
        canvas.drawCircle(viewWidth / 2.f, viewHeight / 2.f, viewWidth / 2.f - strokeWidth / 2.f, paint);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(roundProgressColor);

        // Uses the same half-stroke inset as the circle so the arc lies exactly on the ring.
        RectF oval = new RectF(0.f + strokeWidth/2.f, 0.f + strokeWidth/2.f,
                viewWidth - strokeWidth/2.f, viewHeight - strokeWidth/2.f);
        // -90 degrees is twelve o'clock. Progress 50 sweeps 180 degrees to six o'clock, and the
        // value is not clamped to 0 to 100.
        canvas.drawArc(oval, -90, ((float) progress / (float) maxProgress) * 360, false, paint);
    }

    // 设置进度
    // 刷新界面调用postInvalidate()能在非UI线程刷新
    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void cancelAnimation() {
        if (animator != null) {
            if (animator.isRunning())
                animator.cancel();
        }
    }
}
