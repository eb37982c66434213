package com.evsaria.android.module.profile.widget.pagerindicator;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The follow page's tab title: a PagerTitleView whose text is bold while it is selected.
 */
public class TabTitleView extends PagerTitleView {

    public TabTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }
}
