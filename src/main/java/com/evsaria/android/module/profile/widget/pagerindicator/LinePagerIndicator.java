/*
 * Draws a line that moves between tab titles as the pager scrolls. onTitlesLaidOut copies the
 * title views. Each onPageScrolled computes the line's left and right edges under the current and
 * the next title for the set mode, then interpolates them by positionOffset. It stores the result
 * as a rectangle and a colour and invalidates the view. onDraw only paints that stored rectangle,
 * so nothing shows until titles are given and a scroll call arrives.
 */
package com.evsaria.android.module.profile.widget.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.evsaria.android.module.profile.widget.pagerindicator.helper.PagerTabBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * A rounded line under the selected title that slides with the pager. Mode 0 spans the whole
 * title, mode 1 the title's text, mode 2 exactly the line width set. The line sits yOffset above
 * the bottom edge; with several colours the colour blends from one page's to the next.
 */
public class LinePagerIndicator extends View implements PagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    /**
     * Own copy, so clearing the navigator's list on rebuild does not empty this one before the
     * next onTitlesLaidOut.
     */
    private final List<View> titles = new ArrayList<>();
    private int mode = MODE_MATCH_EDGE;
    /**
     * With no colours set, the paint keeps its default colour, black.
     */
    private int[] colors = new int[0];
    private float yOffset;
    private float lineWidth;
    private float lineHeight;
    private float roundRadius;

    public LinePagerIndicator(Context context) {
        super(context);
        // The 3dp default is converted to pixels through the display density; at density 2.0 this
        // gives 6px.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setColors(int... colors) {
        this.colors = colors;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    @Override
    public void onTitlesLaidOut(List<View> titles) {
        this.titles.clear();
        this.titles.addAll(titles);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titles.isEmpty()) {
            return;
        }
        // The position is clamped into the title range. On the last title, next equals current, so
        // positionOffset has no effect.
        int current = Math.min(Math.max(position, 0), titles.size() - 1);
        int next = Math.min(current + 1, titles.size() - 1);
        float left = lineLeft(titles.get(current));
        float right = lineRight(titles.get(current));
        // Linear interpolation: with the current title spanning 0 to 100, the next spanning 100 to
        // 260 and an offset of 0.5, the line spans 50 to 180.
        left += (lineLeft(titles.get(next)) - left) * positionOffset;
        right += (lineRight(titles.get(next)) - right) * positionOffset;
        // The bottom edge sits yOffset above the view's bottom and the top edge lineHeight above
        // that, using the height at scroll time.
        lineRect.set(left, getHeight() - lineHeight - yOffset, right, getHeight() - yOffset);
        if (colors.length > 0) {
            // Colours are taken by page index modulo the colour count, so with two colours page 2
            // uses colors[0] again.
            int from = colors[current % colors.length];
            int to = colors[next % colors.length];
            paint.setColor(PagerTabBinder.blendColors(positionOffset, from, to));
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private float lineLeft(View title) {
        // The line is centred on the title, so in modes 1 and 2 it is narrower or wider than the
        // title but keeps the same centre.
        float center = (title.getLeft() + title.getRight()) / 2f;
        return center - lineSpan(title) / 2f;
    }

    private float lineRight(View title) {
        float center = (title.getLeft() + title.getRight()) / 2f;
        return center + lineSpan(title) / 2f;
    }

    private float lineSpan(View title) {
        if (mode == MODE_EXACTLY) {
            return lineWidth;
        } else if (mode == MODE_WRAP_CONTENT && title instanceof android.widget.TextView) {
            android.widget.TextView text = (android.widget.TextView) title;
            return text.getPaint().measureText(text.getText().toString());
        }
        return title.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }
}
