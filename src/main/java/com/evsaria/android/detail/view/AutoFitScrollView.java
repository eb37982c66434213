package com.evsaria.android.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Measures its first child with the parent's specs unchanged, then takes the child's width and the
 * child's height capped at 460 pixels. A 600-pixel child yields 460, while a 300-pixel one keeps
 * 300, and a first child must exist.
 */
public class AutoFitScrollView extends ScrollView {

    public AutoFitScrollView(Context context) {
        super(context);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final View child = getChildAt(0);

        child.measure(widthMeasureSpec, heightMeasureSpec);

        //设置最大高度
        setMeasuredDimension(child.getMeasuredWidth(), Math.min(child.getMeasuredHeight(), 460));
    }
}
