/*
 * Adds no behaviour; it only passes both constructors through to SSViewPager, giving the gallery
 * its own pager type.
 */
package com.evsaria.android.m_gallery.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evsaria.ies.uikit.viewpager.SSViewPager;

public class GalleryViewPager extends SSViewPager{

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
