/*
 * Stand-in for the ies UI kit's SSViewPager: the support ViewPager the app's pagers extend.
 */
package com.evsaria.ies.uikit.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SSViewPager extends ViewPager {
    public SSViewPager(Context context) {
        super(context);
    }

    public SSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
