/*
 * Adjusts its own spanned text after each measure pass. Text marked by an EllipsisSpan is ended
 * with "... " when the layout runs past the max line count. Text marked by a ForceBreakSpan is
 * moved to start on its own line instead of wrapping partway through. Each edit copies the
 * displayed text into one reused builder, changes the copy, sets it back as the text and measures
 * again, so onMeasure can run several times before the layout settles. Only Spanned text with a
 * built layout is touched.
 */
package com.evsaria.android.m_message.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

public class AntiShifterTextView extends AppCompatTextView {
    /**
     * Reused scratch copy of the displayed text; syncBuffer skips the copy when getText returns
     * this same object.
     */
    private SpannableStringBuilder spannableBuffer;

    public AntiShifterTextView(Context context) {
        super(context);
        spannableBuffer = new SpannableStringBuilder();
    }

    public AntiShifterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spannableBuffer = new SpannableStringBuilder();
    }

    public AntiShifterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spannableBuffer = new SpannableStringBuilder();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        CharSequence text = getText();

        if(text instanceof Spanned) {

            Spanned spannable = (Spanned)text;
            Layout layout = getLayout();
            if(layout != null) {

                int lineCount = layout.getLineCount();
                int maxLines = getMaxLines();

                // Only the first EllipsisSpan found is used.
                EllipsisSpan[] ellipsisSpans = spannable.getSpans(0, spannable.length(), EllipsisSpan.class);
                if(ellipsisSpans.length > 0) {

                    int spanStart = spannable.getSpanStart(ellipsisSpans[0]);
                    int spanEnd = spannable.getSpanEnd(ellipsisSpans[0]);
                    // Acts only when the span covers some text and the layout has more lines than
                    // allowed, e.g. maxLines 2 with 3 laid-out lines.
                    if(spanEnd > spanStart && lineCount > maxLines) {

                        syncBuffer();

                        // Inserts "... " right after the span unless the text after it already
                        // starts with it; the compared range runs from spanEnd to one character
                        // before the end.
                        if(spanEnd < spannableBuffer.length() && !spannableBuffer.subSequence(spanEnd, spannableBuffer.length() - 1).toString().startsWith("... ")) {
                            spannableBuffer.insert(spanEnd, "... ");
                        }
                        // Offset where the first line past the limit begins; with maxLines 2 this
                        // is the start of line index 2, the third line.
                        int lineStart = layout.getLineStart(maxLines);
                        // If that line begins inside the span, the span's text from there to
                        // spanEnd is cut, so "... " follows the text that fits; otherwise one
                        // character before spanEnd is removed per pass until the text fits.
                        if(lineStart < spanEnd) {
                            spannableBuffer.delete(lineStart, spanEnd);
                        } else {
                            spannableBuffer.delete(spanEnd - 1, spanEnd);
                        }
                        setText(spannableBuffer);
                        // Guard against unbounded re-measure recursion
                        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
                        // The re-measure stops once the stack already holds 128 or more frames,
                        // and control then falls through to the line-break pass.
                        if(elements == null || elements.length < 128) {
                            measure(widthMeasureSpec, heightMeasureSpec);
                            return;
                        }
                    }
                }

                // Checks each line except the last for a ForceBreakSpan touching that line's end
                // offset.
                int line = 0;
                while(line < lineCount - 1) {
                    int lineEnd = layout.getLineEnd(line);

                    ForceBreakSpan[] spans = spannable.getSpans(lineEnd, lineEnd, ForceBreakSpan.class);
                    if(spans != null && spans.length > 0) {
                        int spanStart = spannable.getSpanStart(spans[0]);
                        // A span that does not start exactly at the line end was wrapped partway
                        // through, so a newline at its start pushes the whole span to the next
                        // line.
                        if(spanStart != lineEnd) {
                            syncBuffer();
                            spannableBuffer.insert(spanStart, "\n");
                            setText(spannableBuffer);
                        }

                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }
                    line++;
                }
            }
        }
    }

    /**
     * The cast relies on the text being Spanned, which both callers check before calling.
     */
    private void syncBuffer() {
        Spanned spanned = (Spanned)getText();
        if(this.spannableBuffer != spanned) {
            this.spannableBuffer.clear();
            this.spannableBuffer.append(spanned);
        }
    }
}
