/*
 * Detail-page cover container that behaves like the comment variant: detail layout, scaleToCover
 * sizing, a full-width background capped at the container height, the blurred cover fetch enabled,
 * and the play button hidden after every bind. Callers can also resize the play button to a square
 * of a given pixel size.
 */
package com.evsaria.superb.video.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.base.model.VideoModel;
import com.evsaria.superb.video.R;
import com.evsaria.superb.video.VideoSizeUtils;

public class DetailVideoContentView extends VideoContentWithShare {

    public DetailVideoContentView(Context context) {
        super(context);
    }

    public DetailVideoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailVideoContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.video_detail_content;
    }
    
    private int playBtnSize;

    public void bindVideoWithPlayBtnSize(VideoModel video, int width, int height, int playBtnSize) {
        this.playBtnSize = playBtnSize;
        // Goes through the overridden setVideoData below, so the play button ends up hidden.
        setVideoData(video, width, height);
    }

    @Override
    public void setVideoData(VideoModel videoModel, int totalWidth, int totalHeight) {
        super.setVideoData(videoModel, totalWidth, totalHeight);
        // Must follow the super call, which makes the button VISIBLE on each bind.
        if (playButton != null) {
            playButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected boolean shouldFetchCover() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected int[] calculateSize(int[] videoSize, int[] totalSize) {
        return VideoSizeUtils.scaleToCover(videoSize, totalSize);
    }

    @Override
    protected int computeBackgroundHeight(int videoWidth, int videoHeight, int totalWidth, int totalHeight) {
        // Same cap as the comment view: the smaller of the scaled video height and the container
        // height.
        return videoHeight >= totalHeight ? totalHeight : videoHeight;
    }

    @Override
    protected int computeBackgroundWidth(int videoWidth, int videoHeight, int totalWidth, int totalHeight) {
        return totalWidth;
    }

    /**
     * Sets the play button's width and height to the same pixel value; does nothing if the layout
     * has no play button or the button has no layout params yet.
     */
    public void setVideoPlayBtnWh(int playBtnWh) {
        if (playButton != null) {
            ViewGroup.LayoutParams layoutParams = playButton.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = playBtnWh;
                layoutParams.height = playBtnWh;
                playButton.setLayoutParams(layoutParams);
            }
        }
    }
}
