/*
 * Frame layout that builds its content from XML attributes: it inflates holderLayout into itself
 * and, when both dataLayout and dataEntranceId are set, inflates the data layout into the holder's
 * view with that id. A missing holder layout hides the view; other missing pieces are logged and
 * skipped.
 */
package com.evsaria.superb.feedui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsaria.common.utility.Logger;
import com.evsaria.superb.feedui.R;

public class FeedCellRootView extends FrameLayout {

    private static final String logTag = FeedCellRootView.class.getSimpleName();

    public FeedCellRootView(Context context) {
        this(context, null);
    }

    public FeedCellRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedCellRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Each missing attribute reads as 0, which the checks below treat as unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FeedCellRootView,
                                                               defStyleAttr, 0);
        int holderLayoutId = typedArray.getResourceId(R.styleable.FeedCellRootView_holderLayout, 0);
        int dataLayoutId = typedArray.getResourceId(R.styleable.FeedCellRootView_dataLayout, 0);
        int dataEntranceId = typedArray.getResourceId(R.styleable.FeedCellRootView_dataEntranceId, 0);
        typedArray.recycle();

        if (holderLayoutId == 0) {
            Logger.e(logTag, "no holder layout given");
            // Hidden rather than left empty when no holder layout is set.
            setVisibility(View.GONE);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With attachToRoot true, inflate returns this view, so the lookup below searches the
            // whole inflated holder.
            View holderView = inflater.inflate(holderLayoutId, this, true);

            // A data layout without an entrance id is logged; an entrance id without a data layout
            // is skipped silently.
            if (dataLayoutId == 0 || dataEntranceId == 0) {
                if (dataLayoutId != 0) {
                    Logger.e(logTag, "no entrance id given");
                }
                return;
            }

            // The entrance view must be a ViewGroup, or the cast throws.
            final ViewGroup entranceLayout = (ViewGroup) holderView.findViewById(dataEntranceId);
            if (entranceLayout != null) {
                // Forced visible so the inflated data shows even if the holder layout hides this
                // container.
                entranceLayout.setVisibility(VISIBLE);
                inflater.inflate(dataLayoutId, entranceLayout, true);
            } else {
                Logger.e(logTag, "could not find entrance layout");
            }
        }
    }
}
