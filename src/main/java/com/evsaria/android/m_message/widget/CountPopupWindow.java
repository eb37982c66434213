/*
 * Shows a small popup above an anchor view with up to three counts: comments, follows and diggs.
 * fromCounts reads these from a SparseArray keyed by CountItem types and returns null when they
 * sum to zero, so callers must check the result before showing it. A count over 99 reads "99+",
 * and a count of zero or less hides its text view. showAbove places the popup, schedules its
 * dismissal and plays a short fade and scale-in.
 */
package com.evsaria.android.m_message.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsaria.android.m_message.R;
import com.evsaria.android.m_message.data.CountItem;
import com.evsaria.android.uikit.animation.Interpolators;

public class CountPopupWindow extends PopupWindow {

    /**
     * A missing key counts as zero; e.g. only 3 comments yields a popup showing just the comment
     * count.
     */
    public static CountPopupWindow fromCounts(Context context, SparseArray<Long> counts) {
        long commentCount = getCount(counts, CountItem.TYPE_COMMENT);
        long diggCount = getCount(counts, CountItem.TYPE_DIGG);
        long followCount = getCount(counts, CountItem.TYPE_FOLLOW);
        if(commentCount + followCount + diggCount > 0) {
            return new CountPopupWindow(context, commentCount, diggCount, followCount);
        }
        return null;
    }

    public CountPopupWindow(Context context, long commentCount, long diggCount, long followCount) {
        // -2 is the wrap-content size for both width and height.
        super(LayoutInflater.from(context).inflate(R.layout.message_alert_popup, null, false), -2, -2);

        View v = getContentView();
        // Color 0 gives a fully transparent background.
        setBackgroundDrawable(new ColorDrawable(0));

        final TextView tvComment = (TextView) v.findViewById(R.id.txt_comment_alert_cnt);
        final TextView tvFollow = (TextView) v.findViewById(R.id.txt_follow_alert_cnt);
        final TextView tvDigg = (TextView) v.findViewById(R.id.txt_digg_alert_cnt);

        if (commentCount > 0) {
            // E.g. 150 shows "99+" and 42 shows "42".
            tvComment.setText(commentCount > 99 ? "99+" : String.valueOf(commentCount));
        } else {
            tvComment.setVisibility(View.GONE);
        }

        if (followCount > 0) {
            tvFollow.setText(followCount > 99 ? "99+" : String.valueOf(followCount));
        } else {
            tvFollow.setVisibility(View.GONE);
        }

        if (diggCount > 0) {
            tvDigg.setText(diggCount > 99 ? "99+" : String.valueOf(diggCount));
        } else {
            tvDigg.setVisibility(View.GONE);
        }
    }

    public void showAbove(View anchor, final long autoDismissDelay) {
        final View contentView = getContentView();
        // Measures with unconstrained specs (0) so the popup's size is known before it is placed.
        contentView.measure(0, 0);
        final int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // Centers the popup on the anchor and puts its bottom edge at the anchor's top; e.g.
        // anchor x 100 and width 200 with popup width 80 gives x = 100 + 100 - 40 = 160.
        showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + anchor.getMeasuredWidth() / 2 - contentView.getMeasuredWidth() / 2,
                location[1] - contentView.getMeasuredHeight());

        // The dismiss is posted to the main looper after autoDismissDelay milliseconds, and
        // nothing in this class cancels it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, autoDismissDelay);

        // The fade and both scales each run 100 ms at once; the scales grow from 60% with an
        // elastic interpolator.
        ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f)
                .setDuration(100)
                .start();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(contentView, "scaleX", 0.6f, 1f).setDuration(100);
        scaleX.setInterpolator(Interpolators.elastic(0.82f));
        scaleX.start();
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(contentView, "scaleY", 0.6f, 1f).setDuration(100);
        scaleY.setInterpolator(Interpolators.elastic(0.82f));
        scaleY.start();
    }

    /**
     * Unboxes the stored value, or returns 0 when the key is absent or maps to null.
     */
    private static long getCount(SparseArray<Long> counts, int key) {
        Long c = counts.get(key);
        return c != null ? c : 0;
    }
}
