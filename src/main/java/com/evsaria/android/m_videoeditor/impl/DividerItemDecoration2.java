/*
 * Draws a divider drawable between the attached children of a RecyclerView that uses a linear
 * layout manager. The divider goes below each child when the orientation is vertical, or to its
 * right when horizontal. The constructor loads the drawable from a resource id and checks the
 * orientation through setOrientation. getItemOffsets reserves the drawable's intrinsic size after
 * each item, and onDraw paints into that gap by calling drawVertical or drawHorizontal. The
 * includeLast flag only changes what is drawn, not the space reserved.
 */
package com.evsaria.android.m_videoeditor.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    protected Drawable divider;
    private int orientation;
    private boolean includeHeader;
    //是否在最后一个item的后面增加分割线
    private boolean includeLast;
    public DividerItemDecoration2(Context context, int orientation, int dividerResId, boolean includeHeader, boolean includeLast) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = context.getResources().getDrawable(dividerResId);
        a.recycle();
        // Going through setOrientation means an orientation other than HORIZONTAL or VERTICAL
        // makes the constructor throw IllegalArgumentException.
        setOrientation(orientation);
        this.includeHeader = includeHeader;
        this.includeLast = includeLast;
    }

    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 绘制垂直下划线
     */
    public void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // getChildCount counts only attached, laid-out children, so the child skipped when
        // includeLast is false is the last visible one, not necessarily the adapter's last item;
        // with no children the length is -1 and the loop does not run.
        int length = includeLast ? childCount : childCount - 1;
        for (int i = 0; i < length; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The divider starts just below the child's bottom margin, e.g. a child ending at 300
            // with margin 0 and a 2-pixel drawable gets top 300 and bottom 301, spanning the width
            // inside the padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight() - 1;
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * 绘制水平分割线
     */
    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        int length = includeLast ? childCount : childCount - 1;
        for (int i = 0; i < length; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Mirrors drawVertical on the x axis: it starts after the right margin, spans the
            // padded height and uses the full intrinsic width.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Each item, the last included, gets a gap of the divider's intrinsic height below it
            // (or its width to the right), whatever includeLast says.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
