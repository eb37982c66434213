/*
 * Shortens long text to a set number of lines and puts an ellipsis plus a clickable label at the
 * end of the last shown line, so that a click can reveal the whole text. Shortening happens only
 * when both line settings are positive and the text has more lines than the threshold. onMeasure
 * finds where the suffix fits by trial. It inserts the suffix, sets the text and measures again,
 * moving the suffix one step per pass until it ends at the last visible character. A click on the
 * suffix tells the listener and calls collapse(true), which removes the suffix, lifts the line
 * limit and grows the height.
 */
package com.evsaria.android.uikit.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import com.evsaria.android.uikit.R;
import com.evsaria.android.uikit.animation.Interpolators;
import com.evsaria.common.utility.Logger;

/**
 * TextView that limits long text to a number of lines and places a clickable expand text
 * at the end of the last visible line. Clicking it shows the whole text.
 */
public class ClickExpandTextView extends AppCompatTextView {

    private static final String TAG = ClickExpandTextView.class.getSimpleName();
    private static final String ELLIPSIS = "\u2026";

    public interface ExpandListener {
        void onExpand();
    }

    /**
     * Both settings default to 0, and collapse sets them back to 0, so once the text is shown in
     * full it stays that way until setExpandLines sets them again.
     */
    private int expandThresholdLines;
    private int expandMaxLines;
    private CharSequence expandSuffix;
    /**
     * Start of the suffix in the text, or -1 when none is placed; onMeasure checks it against the
     * suffix's actual position to tell whether its last trial is still in the text.
     */
    private int insertIndex = -1;
    private int measureAttempts;

    private final ForegroundColorSpan suffixColorSpan;
    private final StyleSpan suffixStyleSpan;
    private final PrioritizedClickableSpan clickSpan;
    private final SpannableStringBuilder textBuilder = new SpannableStringBuilder();

    private ExpandListener expandListener;

    public ClickExpandTextView(Context context) {
        this(context, null);
    }

    public ClickExpandTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickExpandTextView, defStyleAttr, 0);
        CharSequence expand = a.getText(R.styleable.ClickExpandTextView_expandText);
        expandThresholdLines = a.getInt(R.styleable.ClickExpandTextView_expandThresholdLines, 0);
        expandMaxLines = a.getInt(R.styleable.ClickExpandTextView_expandMaxLines, 0);
        a.recycle();

        // The suffix is an ellipsis followed by the label, or by a built-in default label when the
        // attribute is missing or empty.
        expandSuffix = ELLIPSIS + String.valueOf(TextUtils.isEmpty(expand) ? "展开" : expand);

        suffixColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.c3));
        suffixStyleSpan = new StyleSpan(Typeface.BOLD);

        clickSpan = new PrioritizedClickableSpan(1) {
            @Override
            public void onClick(View widget) {
                if (expandListener != null) {
                    expandListener.onExpand();
                }
                collapse(true);
            }
        };
    }


    /**
     * @return a MovementMethod which handles clicks on the appended expand text
     */
    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return ClickableSpanMovementMethod.getInstance();
    }

    /**
     * Moves the expand text until it fits at the end of the last visible line,
     * one step per measure pass, and gives up after 50 attempts.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Layout layout = getLayout();
        if (layout == null) {
            return;
        }

        int curLineCount = layout.getLineCount();

        // check state of default collapse
        if (expandThresholdLines > 0 && expandMaxLines > 0) {
            // Text within the threshold never needs the suffix, so collapse(false) zeroes both
            // settings and later passes skip this block.
            if (curLineCount <= expandThresholdLines) {
                collapse(false);
                return;
            } else if (getMaxLines() != expandMaxLines) {
                // The new limit changes the height, so the view is measured again before the
                // suffix search reads getMaxLines.
                setMaxLines(expandMaxLines);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        int maxLineCount = getMaxLines();
        if (maxLineCount <= 0 || curLineCount <= maxLineCount) {
            return;
        }

        Logger.d(TAG, "measuring. lineCount: " + curLineCount + ", maxLine: " + maxLineCount
                + ", insert index: " + insertIndex);

        // Each search step costs a full measure pass; after more than 50 the search stops and the
        // text is shown in full instead.
        if (measureAttempts++ > 50) {
            Logger.w(TAG, "failed to find expand text insert position. current insert index: " + insertIndex);
            measureAttempts = 0;
            collapse(false);
            return;
        }

        textBuilder.clear();
        textBuilder.clearSpans();
        textBuilder.append(getText());

        int targetLineStart = layout.getLineStart(maxLineCount - 1);
        int targetVisibleEnd = layout.getLineVisibleEnd(maxLineCount - 1);
        int idx;

        // The previous trial counts only if the suffix is still at insertIndex; if the text was
        // replaced in the meantime, the search starts over in the else branch.
        if (insertIndex >= 0 && getText().toString().indexOf(expandSuffix.toString()) == insertIndex) {
            // The search is done when the suffix ends right at the visible end, or when it already
            // sits at the line start and still overflows, since it cannot move further left.
            if (targetVisibleEnd - expandSuffix.length() == insertIndex
                    || (insertIndex == targetLineStart && targetVisibleEnd - expandSuffix.length() < insertIndex)) {
                Logger.d(TAG, "find expand text insert index: " + insertIndex);
                textBuilder.clear();
                textBuilder.clearSpans();
                measureAttempts = 0;
                return;
            }

            // The step is the gap between where the suffix would need to start and where it is
            // now, and is at least 1. Example: suffix length 3 at index 137 with the visible end
            // now at 136 gives a step of 4, so the next index is max(line start, 133).
            int suffixWidth = Math.max(1, Math.abs(targetVisibleEnd - expandSuffix.length() - insertIndex));

            if (targetVisibleEnd - expandSuffix.length() < insertIndex) {
                idx = Math.max(targetLineStart, insertIndex - suffixWidth);
            } else {
                idx = Math.min(targetVisibleEnd, insertIndex + suffixWidth);
            }

            textBuilder.delete(insertIndex, insertIndex + expandSuffix.length());
        } else {
            // The first trial places the suffix so that it ends at the visible end, but not before
            // the line start. Example: a line from 100 with visible end 140 and suffix length 3
            // gives index 137.
            idx = Math.max(targetLineStart, targetVisibleEnd - expandSuffix.length());
        }

        if (idx < 0 || idx > textBuilder.length()) {
            textBuilder.clear();
            textBuilder.clearSpans();
            return;
        }

        insertIndex = idx;
        Logger.d(TAG, "test expand text insert index: " + insertIndex);
        textBuilder.insert(insertIndex, expandSuffix);
        applySpans(textBuilder);

        // setText requests a new layout, so this measure call runs onMeasure again on the new text
        // and checks the trial; the search thus advances one step per nested pass.
        setText(textBuilder);
        measure(widthMeasureSpec, heightMeasureSpec);

        textBuilder.clear();
        textBuilder.clearSpans();
    }

    /**
     * The click span covers the ellipsis and the label, while color and bold cover the label only.
     * A span that already starts at the right place is left alone, and setSpan on an attached span
     * moves it.
     */
    private void applySpans(SpannableStringBuilder ssb) {
        int start = insertIndex;
        int end = insertIndex + expandSuffix.length();
        int suffixStart = start + ELLIPSIS.length();

        if (ssb.getSpanStart(clickSpan) != start) {
            ssb.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (ssb.getSpanStart(suffixColorSpan) != suffixStart) {
            ssb.setSpan(suffixColorSpan, suffixStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (ssb.getSpanStart(suffixStyleSpan) != suffixStart) {
            ssb.setSpan(suffixStyleSpan, suffixStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void collapse(boolean setMinLinesToCollapse) {
        expandThresholdLines = 0;
        expandMaxLines = 0;
        if (getMaxLines() != Integer.MAX_VALUE) {
            setMaxLines(Integer.MAX_VALUE);
        }
        if (insertIndex < 0 || getText().toString().indexOf(expandSuffix.toString()) != insertIndex) {
            return;
        }

        // remove expand suffix
        SpannableStringBuilder builder = new SpannableStringBuilder(getText());
        builder.delete(insertIndex, insertIndex + expandSuffix.length());
        setText(builder);

        // The field is reset to -1 so the next measure pass starts a new search; the old index is
        // kept locally for the selection below.
        int insertIndex = this.insertIndex;
        this.insertIndex = -1;

        // animate the height up to the full text when needed
        if (setMinLinesToCollapse) {
            Selection.setSelection((Spannable) getText(), insertIndex);
            Layout layout = getLayout();
            if (layout == null) {
                return;
            }
            final int destHeight = layout.getHeight() + getPaddingTop() + getPaddingBottom();
            final int curHeight = getHeight();
            if (destHeight > curHeight) {
                // The animated property goes through TextView.setHeight, which fixes both the
                // minimum and the maximum height, so the end listener clears the minimum lines and
                // lifts the maximum again.
                ObjectAnimator animator = ObjectAnimator.ofInt(this, "height", curHeight, destHeight);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setMinLines(0);
                        setMaxLines(Integer.MAX_VALUE);
                    }
                });
                animator.setInterpolator(Interpolators.easeOutExpo());
                animator.setDuration(400);
                animator.start();
            }
        }
    }

    @Override
    public void scrollTo(int x, int y) {
    }

    /**
     * A changed setting first removes the current expand text.
     *
     * @param thresholdLines text with more lines than this gets shortened
     * @param maxLineAfterExpand the number of lines shown while shortened
     */
    public void setExpandLines(int thresholdLines, int maxLineAfterExpand) {
        // collapse zeroes both settings, so the new values must be stored after it; a layout is
        // requested even when the values did not change.
        if (expandThresholdLines != thresholdLines || expandMaxLines != maxLineAfterExpand) {
            collapse(false);
            expandThresholdLines = thresholdLines;
            expandMaxLines = maxLineAfterExpand;
        }
        requestLayout();
        invalidate();
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }
}
