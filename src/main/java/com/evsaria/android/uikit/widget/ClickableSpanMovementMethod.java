/*
 * Turns taps on a TextView into ClickableSpan actions. Each down or up event is mapped to a
 * character offset in the layout, the spans at that offset are found, and one is picked by
 * priority. That span is highlighted on down and clicked on up. Other actions, and touches that
 * hit no span, return false.
 */
package com.evsaria.android.uikit.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableSpanMovementMethod extends BaseMovementMethod {

    private static ClickableSpanMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null)
            instance = new ClickableSpanMovementMethod();

        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Maps view coordinates into layout coordinates: a tap at x 40 with 16px padding and
            // 10px scroll becomes 34.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // At a line break or the text end, the tap may be in blank space past the line. For a
            // line drawn from x 0 to 120, a tap at 300 maps to the newline offset but falls
            // outside, so it hits nothing.
            boolean outLineBounds = false;
            if (off >= 0 && ((off < buffer.length() && '\n' == buffer.charAt(off)) || off >= buffer.length())) {
                // offset is at a line break or past the end: check whether the touch lies outside the line's text
                float lineStartX = layout.getPrimaryHorizontal(layout.getLineStart(line));
                float offsetX = layout.getPrimaryHorizontal(off);

                if (x < Math.min(lineStartX, offsetX) ||
                        x > Math.max(lineStartX, offsetX)) {
                    outLineBounds = true;
                }
            }

            ClickableSpan[] links;
            if (outLineBounds) {
                links = null;
            } else {
                links = buffer.getSpans(off, off, ClickableSpan.class);
            }

            if (links != null && links.length != 0) {
                int selectedSpanIndex = findTopSpanIndex(links);
                // Out-of-range results fall back to the last span.
                selectedSpanIndex = selectedSpanIndex >= 0 && selectedSpanIndex < links.length ? selectedSpanIndex : links.length - 1;
                // Down only highlights the span's range; the click fires on up.
                if (action == MotionEvent.ACTION_UP) {
                    links[selectedSpanIndex].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(links[selectedSpanIndex]),
                            buffer.getSpanEnd(links[selectedSpanIndex]));
                }
                return true;
            } else {
                // Clears a highlight left by an earlier down.
                Selection.removeSelection(buffer);
            }
        }
        return false;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        Selection.removeSelection(text);
    }

    /**
     * A prioritized span wins when its priority is at least the highest seen so far. A plain span
     * wins while that highest is zero or below, so ties go to the later span. Plain then priority
     * 2 picks index 1; priority 2 then plain picks index 0.
     */
    private int findTopSpanIndex(ClickableSpan[] spans) {
        if (spans == null || spans.length == 0) return -1;
        if (spans.length == 1) return 0;
        int topSpanIndex = -1;
        int maxPriority = Integer.MIN_VALUE;
        for (int i = 0; i < spans.length; i++) {
            ClickableSpan span = spans[i];
            if (span instanceof PrioritizedClickableSpan) {
                if (((PrioritizedClickableSpan) span).priority >= maxPriority) {
                    maxPriority = ((PrioritizedClickableSpan) span).priority;
                    topSpanIndex = i;
                }
            } else if (maxPriority <= 0) {
                topSpanIndex = i;
            }
        }
        return topSpanIndex >= 0 ? topSpanIndex : spans.length - 1;
    }
}
