/*
 * Draws a circular progress ring with the percentage in its middle. initialize converts sp and dp
 * sizes to pixels, prepares both paints and fixes contentSize, the single side length onMeasure
 * reports for width and height. setProgress stores a value and schedules a redraw, and onDraw
 * sweeps an arc proportional to that value and centres the text.
 */
package com.evsaria.android.m_videoeditor.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.evsaria.android.m_videoeditor.R;

public class CustomProgressView extends View {
    private static String TAG = "CustomProgressView";
    private Paint strokePaint;
    private Paint textPaint;
    /**
     * Replaced in initialize by 3 dp in pixels; onDraw also uses it as the ring's inset.
     */
    private int strokeWidth = 10;
    private float textSize;
    private int progress;
    private int contentSize;
    private int textSpacing;

    public CustomProgressView(Context context) {
        super(context);
        initialize();
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void setProgress(int progress) {
        // Values outside 1 to 100 are only logged; they are still stored and drawn.
        if(progress <= 0 || progress > 100) {
            Log.e(TAG, "进度错误: " + progress);
        }
        this.progress = progress;
        postInvalidate();
    }

    private void initialize() {
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, getResources().getDisplayMetrics());
        this.strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, getResources().getDisplayMetrics());
        this.textSpacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, getResources().getDisplayMetrics());

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.c1));
        Log.e(TAG, "字体大小 " + textSize + ", 线宽" + strokeWidth + ", 字间距 " + textSpacing);
        textPaint.setTextSize(textSize);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getResources().getColor(R.color.c1));
        strokePaint.setStrokeWidth(strokeWidth);

        // The side fits the sample label plus a stroke and a gap on each side; e.g. a label 60 px
        // wide with a 9 px stroke and an 18 px gap gives 60 + 18 + 36 = 114 px.
        this.contentSize = measureText(textPaint, "88%") + (strokeWidth << 1) + (textSpacing << 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width serves as both axes, so the ring's box and the text centre assume a square view,
        // which onMeasure gives unless an AT_MOST limit clamps one side.
        int center = getWidth() / 2;

        setBackgroundColor(getResources().getColor(R.color.c7));
        // 以线宽为内边距，避免圆弧被裁切
        int padding = strokeWidth;
        float left = padding;
        float top = padding;
        float right = getWidth() - padding;
        float bottom = getWidth() - padding;

        // 计算当前进度对应的角度
        float sweepAngle = 360 * (this.progress / 100f);

        // The arc starts at 0 degrees, the three o'clock position, and runs clockwise; progress 25
        // gives a 90 degree sweep.
        RectF rectF = new RectF(left, top, right, bottom);
        canvas.drawArc(rectF, 0, sweepAngle, false, strokePaint);

        // 绘制百分比文字
        String percentageText = String.format("%d%%", this.progress);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(percentageText, 0, percentageText.length(), textBounds);
        float x = center - textBounds.width() / 2f;
        // The baseline sits half the text height below centre, so the glyphs end up roughly
        // centred vertically.
        float y = center + textBounds.height() / 2f;
        canvas.drawText(percentageText, x, y, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 根据父容器的测量模式和测量大小，确定控件的宽度和高度
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY and UNSPECIFIED both yield contentSize whatever size is offered; only AT_MOST
        // can shrink it.
        setMeasuredDimension(
                widthMode == MeasureSpec.AT_MOST ? Math.min(contentSize, widthSize) : contentSize,
                heightMode == MeasureSpec.AT_MOST ? Math.min(contentSize, heightSize) : contentSize
        );
    }

    /**
     * Returns the longer side of the text's bounding box, so the result covers a square around the
     * text.
     */
    public static int measureText(Paint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width() <= rect.height() ? rect.height() : rect.width();
    }
}
