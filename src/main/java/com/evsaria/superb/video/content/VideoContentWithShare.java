/*
 * Adds an end-of-video share row to the base container. findViews looks up the share view and
 * divider and sets the default icon size and spacing from 32dp and 18dp. showShare then shows both
 * with the available share channels, or hides both when there is no model or no channel. The size
 * setters take effect only on the next showShare, because the values are passed at setup.
 */
package com.evsaria.superb.video.content;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evsaria.android.base.model.ShareModel;
import com.evsaria.android.i_sharecontroller.ShareHelper;
import com.evsaria.android.i_sharecontroller.ShareStateListener;
import com.evsaria.common.utility.UIUtils;
import com.evsaria.superb.video.R;
import com.evsaria.superb.video.widget.VideoEndShareView;

import java.util.ArrayList;
import java.util.Set;

public abstract class VideoContentWithShare extends VideoContentBase {

    private VideoEndShareView shareView;
    private View shareDivider;

    /**
     * Pixel values set in findViews during construction, so they carry no field initializers that
     * would overwrite them.
     */
    private int shareIconSize;
    private int shareSpacing;

    public VideoContentWithShare(Context context) {
        super(context);
    }

    public VideoContentWithShare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoContentWithShare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void findViews() {
        super.findViews();
        shareView = (VideoEndShareView) findViewById(R.id.video_end_share);
        shareDivider = findViewById(R.id.video_end_share_divider);

        shareIconSize = (int) UIUtils.dip2Px(getContext(), 32);
        shareSpacing = (int) UIUtils.dip2Px(getContext(), 18);
    }

    public void setShareIconWh(int shareIconWh){
        this.shareIconSize = shareIconWh;
    }
    public void setSpacing(int spacing){
        this.shareSpacing = spacing;
    }
    public void showShare(final Activity activity, ShareModel shareModel, ShareStateListener listener) {
        showShare(activity,shareModel,listener,true);
    }

    public void showShare(final Activity activity, ShareModel shareModel, ShareStateListener listener, boolean spaced) {
        // Nothing happens when the layout has no share view.
        if (shareView != null) {
            Set shareArray = ShareHelper.getShareChannels(activity, 1);
            if (shareModel == null || shareArray.size() <= 0) {
                shareView.setVisibility(View.GONE);
                if (shareDivider != null) {
                    shareDivider.setVisibility(GONE);
                }
            } else {
                // Copies the channel set into a list in the set's iteration order.
                ArrayList shareList = new ArrayList<>(shareArray);
                shareView.setVisibility(View.VISIBLE);
                if (shareDivider != null) {
                    shareDivider.setVisibility(VISIBLE);
                }
                // spaced maps to 0 and otherwise 1; the current icon size and spacing are passed
                // in pixels.
                shareView.setupShareItems(activity, shareModel, shareList, spaced ? 0 : 1, shareIconSize,shareSpacing);
                shareView.setOnShareItemClickListener(listener);
            }
        }
    }
}
