/*
 * Sizes history tags for a GridLayoutManager by estimating each word's width and converting it to
 * a span count. The constructor fixes the width of one span from the screen width, and
 * calculateSpan rounds a tag's estimated width up to whole spans.
 */
package com.evsaria.android.search.ui;

import android.content.Context;

/**
 * 历史记录标签算法，栅格
 */
public class SearchTagSpanCalculator {
    private Context context;
    private SpanConfig spanConfig;
    private int spanWidth;

    public SearchTagSpanCalculator(Context context, SpanConfig spanConfig) {
        this.context = context;
        this.spanConfig = spanConfig;
        // One span is the screen width less the left margin, split into maxSpanCount parts; for
        // example, 1080 px at density 3 with the activity's config gives (1080 - 90) / 100 = 9 px.
        spanWidth = (context.getResources().getDisplayMetrics().widthPixels - dpToPx(context, spanConfig.leftMargin)) / spanConfig.maxSpanCount;
    }

    /**
     * 计算每个Item所占据的span数量
     *
     * @param word 每个Item的文本
     * @return Item所占据的span数量
     */
    public int calculateSpan(String word) {
        // The width in dp is the character units times the factor, plus 1, the padding and the
        // right margin. For example, abc measures 3, so 3 * 7 + 1 + 32 + 10 = 64 dp, which is 192
        // px at density 3.
        int itemWidth = (int) (measureText(word) * spanConfig.charWidthFactor) + 1 + spanConfig.itemPadding + spanConfig.rightMargin;
        itemWidth = dpToPx(context, itemWidth);
        // Rounds up: 192 / 9 = 21 with a remainder of 3, which gives 22 spans.
        int span = itemWidth / spanWidth;
        if (itemWidth % spanWidth > 0) {
            span = span + 1;
        }
        if (span > spanConfig.maxSpanCount) {
            span = spanConfig.maxSpanCount;
        }
        return span;
    }


    private int dpToPx(Context context, float dip) {
        float factor = context.getResources().getDisplayMetrics().density;
        return (int) (dip * factor + 0.5f);
    }

    /**
     * 用于计算Item文本的宽度
     */
    private int measureText(String text) {
        float value = 0;
        for (int i = 0; i < text.length(); i++) {
            String temp = text.substring(i, i + 1);
            // Characters from U+0391 to U+FFE5 count as 2 units and all others as 1.3. The total
            // is truncated, so abc gives 3.9 and then 3.
            if (temp.matches("[\u0391-\uFFE5]")) {
                value += 2.0;
            } else {
                value += 1.3;
            }
        }
        return (int) value;
    }

    /**
     * 布局配置类
     */
    public static class SpanConfig {
        private int leftMargin;
        private int rightMargin;
        private int itemPadding;
        private int maxSpanCount;
        private float charWidthFactor;

        public SpanConfig(int leftMargin, int itemPadding, int rightMargin, float charWidthFactor, int maxSpanCount) {
            this.leftMargin = leftMargin;
            this.itemPadding = itemPadding;
            this.maxSpanCount = maxSpanCount;
            this.charWidthFactor = charWidthFactor;
            this.rightMargin = rightMargin;
        }

        public int getRightMargin() {
            return rightMargin;
        }

        public int getItemPadding() {
            return itemPadding;
        }

        public int getMaxSpanCount() {
            return maxSpanCount;
        }

        public float getCharWidthFactor() {
            return charWidthFactor;
        }
    }
}
