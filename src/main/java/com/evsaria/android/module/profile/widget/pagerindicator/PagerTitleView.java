/*
 * A text tab title that records selection in the View's selected flag and switches the text colour
 * to match. The setters repaint only when the new colour belongs to the current state. Calling
 * them before or after the navigator's onSelected or onDeselected therefore ends with the same
 * colour.
 */
package com.evsaria.android.module.profile.widget.pagerindicator;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text tab title: drawn in the normal colour, and in the selected colour while its page is the
 * selected one.
 */
public class PagerTitleView extends TextView implements PagerTitle {
    /**
     * Both colours are 0, fully transparent, until they are set, so text in an unset state does
     * not show.
     */
    private int normalColor;
    private int selectedColor;

    public PagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        if (!isSelected()) {
            setTextColor(normalColor);
        }
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        if (isSelected()) {
            setTextColor(selectedColor);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setSelected(true);
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setSelected(false);
        setTextColor(normalColor);
    }
}
