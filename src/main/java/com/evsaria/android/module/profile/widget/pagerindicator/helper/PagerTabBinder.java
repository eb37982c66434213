/*
 * Connects a ViewPager to a PagerTabIndicator through a page-change listener that forwards each
 * scroll, selection and scroll-state event unchanged. It also offers a static helper that blends
 * two ARGB colors channel by channel.
 */
package com.evsaria.android.module.profile.widget.pagerindicator.helper;

import android.support.v4.view.ViewPager;

import com.evsaria.android.module.profile.widget.pagerindicator.PagerTabIndicator;

public class PagerTabBinder {

    /**
     * The listener is added rather than replacing any existing one, so binding the same pair twice
     * forwards each event twice.
     */
    public static void bind(final PagerTabIndicator indicator, ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int index) {
                indicator.onPageSelected(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
    }

    // 按 ratio 对两个 ARGB 颜色的各通道做线性插值
    public static int blendColors(float ratio, int start, int end) {
        int startA = start >> 24 & 0xff;
        int startR = start >> 16 & 0xff;
        int startG = start >> 8 & 0xff;
        int startB = start & 0xff;
        // Addition binds tighter than the shift, and the shift tighter than the bitwise or, so
        // each channel is interpolated first and then moved into place; the cast truncates toward
        // zero. Example: ratio 0.5 from 0xFF000000 to 0xFFFFFFFF keeps alpha at 255 and gives each
        // color channel 0 + (int)(255 * 0.5) = 127, producing 0xFF7F7F7F.
        return startA + (int) (((end >> 24 & 0xff) - startA) * ratio) << 24
                | startR + (int) (((end >> 16 & 0xff) - startR) * ratio) << 16
                | startG + (int) (((end >> 8 & 0xff) - startG) * ratio) << 8
                | startB + (int) (((end & 0xff) - startB) * ratio);
    }


}
