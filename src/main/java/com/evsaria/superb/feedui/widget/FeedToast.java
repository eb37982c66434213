/*
 * Short message popup shown near the top of the activity, centred horizontally and closed one
 * second after the latest message. showMessage sizes the window to the measured text, shows it or
 * resizes the one already showing, then restarts the delayed dismiss posted on the decor view.
 */
package com.evsaria.superb.feedui.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsaria.superb.feedui.R;

public class FeedToast extends PopupWindow {

    private final TextView messageView;
    private final int topMargin;
    private View anchorView;

    public FeedToast(Activity activity) {
        super(activity);

        // The decor view serves both as the parent for showAtLocation and as the handler that runs
        // the delayed dismiss.
        anchorView = activity.getWindow().getDecorView();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View content = inflater.inflate(R.layout.feedui_popup_toast, null);
        messageView = (TextView) content.findViewById(R.id.feedui_tv_popup_text);

        setContentView(content);
        // Not focusable, so the toast does not take focus from the activity.
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0));
        setClippingEnabled(false);

        topMargin = activity.getResources().getDimensionPixelSize(R.dimen.feedui_popup_toast_margin_top);
    }

    public void showMessage(String message) {
        // Null or empty messages are ignored and leave any running timer as it is.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            // Unspecified specs measure the text at its natural size, which becomes the window
            // size.
            messageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            setWidth(messageView.getMeasuredWidth());
            setHeight(messageView.getMeasuredHeight());
            // A toast already showing is resized to the new text instead of being shown again.
            if (isShowing()) {
                update(getWidth(), getHeight());
            } else {
                showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, topMargin);
            }
            // Removing the pending task first restarts the timer, so each message stays for a full
            // 1000 ms.
            anchorView.removeCallbacks(dismissTask);
            anchorView.postDelayed(dismissTask, 1000);
        }
    }

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
}
