/*
 * Controls a title bar's back button, title, right icon and right label, all found in an already
 * inflated root view. The views come from the root passed to the constructor, not from this
 * layout's own children, so that root must hold all four ids.
 */
package com.evsaria.android.module.profile.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsaria.android.module.profile.R;

public class TitleBarView extends RelativeLayout {

    private ImageView backButton;
    private TextView titleText;
    private ImageView rightButton;
    private TextView rightLabel;

    public TitleBarView(Context context, View v) {
        super(context);
        // Binding happens in the constructor; an id missing from the root leaves its field null,
        // and the setter using it will then fail.
        bindViews(v);
    }

    public void setBackBtnClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setRightBtnClickListener(View.OnClickListener listener) {
        // Within this class, attaching a listener is the only thing that makes the right button
        // visible; the label works the same way.
        rightButton.setVisibility(VISIBLE);
        TouchAreaUtil.expandTouchArea(rightButton, 0, 0, 20, 20);
        rightButton.setOnClickListener(listener);
    }

    public void setRightLabelClickListener(View.OnClickListener listener) {
        rightLabel.setVisibility(VISIBLE);
        TouchAreaUtil.expandTouchArea(rightLabel, 0, 0, 20, 20);
        rightLabel.setOnClickListener(listener);
    }

    public void setRightLabelEnable(boolean enabled) {
        rightLabel.setEnabled(enabled);
        if (enabled) {
            // Enabled shows colour c1 and disabled shows c4, so the label also looks inactive
            // while it ignores taps.
            rightLabel.setTextColor(getResources().getColor(R.color.c1));
        } else {
            rightLabel.setTextColor(getResources().getColor(R.color.c4));
        }
    }

    private void bindViews(View root) {
        backButton = (ImageView) root.findViewById(R.id.iv_left_btn);
        // The back button's hit area is widened when bound; the right-hand views are widened only
        // when their listeners are set.
        TouchAreaUtil.expandTouchArea(backButton, 0, 0, 20, 20);
        titleText = (TextView) root.findViewById(R.id.tv_title);
        rightButton = (ImageView) root.findViewById(R.id.iv_right);
        rightLabel = (TextView) root.findViewById(R.id.tv_right_label);
    }

    public void setTitle(String title) {
        titleText.setVisibility(VISIBLE);
        titleText.setText(title);
    }
}
