/*
 * Feed cell cover container that adds a duration label and a cover layout sized to the scaled
 * video. It never fetches a blurred background, because shouldFetchCover is false. The background
 * is the container width by exactly the scaled video height. Through the HitRectAdjuster callback
 * it narrows a parent's touch hit rect to the cover layout.
 */
package com.evsaria.superb.video.content;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.uikit.widget.RoundChildFrameLayout;
import com.evsaria.android.utils.TimeFormatter;
import com.evsaria.superb.video.R;

public class FeedVideoContentView extends VideoContentWithShare implements RoundChildFrameLayout.HitRectAdjuster {

    /**
     * Assigned in initViews, which the base constructor calls, so these fields carry no
     * initializers that would later reset them.
     */
    private TextView durationView;
    private View coverLayout;
    /**
     * Scratch rect reused by adjustHitRect so no Rect is allocated per call.
     */
    private final Rect hitRect = new Rect();

    public FeedVideoContentView(Context context) {
        super(context);
    }

    public FeedVideoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedVideoContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feedcell_cell_part_video_content_item;
    }

    @Override
    protected void initViews() {
        super.initViews();
        durationView = (TextView) findViewById(R.id.feedcell_video_content_tv_duration);
        coverLayout = findViewById(R.id.feedcell_video_content_video_cover_layout);
    }

    @Override
    public void setVideoData(VideoModel videoModel, int totalWidth, int totalHeight) {
        super.setVideoData(videoModel, totalWidth, totalHeight);
        if (durationView != null) {
            if (videoModel != null){
                durationView.setVisibility(VISIBLE);
                // Duration is scaled by 1000 and truncated before formatting, e.g. 12.5 becomes
                // 12500; a null model leaves the label as it was.
                durationView.setText(TimeFormatter.formatDuration((int) (videoModel.getDuration() * 1000.0)));
                if (coverLayout != null) {
                    ViewGroup.LayoutParams params = coverLayout.getLayoutParams();
                    // Uses videoWidth and videoHeight just computed by super.setVideoData, so this
                    // must run after that call.
                    params.width = videoWidth;
                    params.height = videoHeight;
                    coverLayout.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    protected boolean shouldFetchCover() {
        return false;
    }

    @Override
    protected int computeBackgroundHeight(int videoWidth, int videoHeight, int totalWidth, int totalHeight) {
        return videoHeight;
    }

    @Override
    protected int computeBackgroundWidth(int videoWidth, int videoHeight, int totalWidth, int totalHeight) {
        return totalWidth;
    }
    
    @Override
    public void showPlayButton() {
        super.showPlayButton();
    }

    public void showDuration() {
        durationView.setVisibility(VISIBLE);
    }

    public void hideDuration() {
        durationView.setVisibility(GONE);
    }

    @Override
    public void hidePlayButton() {
        super.hidePlayButton();
    }

    @Override
    public void adjustHitRect(Rect hitRect) {
        // Offsets the incoming rect by the cover layout's position and resizes it to the cover's
        // size; e.g. incoming left/top (10,20) with a cover rect of (5,8,105,58) gives
        // (15,28,115,78).
        coverLayout.getHitRect(this.hitRect);
        hitRect.left += this.hitRect.left;
        hitRect.top += this.hitRect.top;
        hitRect.right = hitRect.left + this.hitRect.width();
        hitRect.bottom = hitRect.top + this.hitRect.height();
    }
}
