/*
 * A ClickableSpan with a public priority, default 0, which ClickableSpanMovementMethod uses to
 * pick among overlapping spans; drawing leaves the paint unchanged.
 */
package com.evsaria.android.uikit.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class PrioritizedClickableSpan extends ClickableSpan {
    public int priority = 0;

    public PrioritizedClickableSpan() {
        super();
    }

    public PrioritizedClickableSpan(int priority) {
        this.priority = priority;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // ignore default color
    }
}
