/*
 * Cover container for the comment feed. It reuses the detail layout and scales the video with
 * scaleToCover. The background takes the full container width and at most the container height.
 * The play button is hidden after each bind, and the blurred cover is fetched whenever the scaled
 * video is narrower than the container.
 */
package com.evsaria.superb.video.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evsaria.android.base.model.VideoModel;
import com.evsaria.superb.video.R;
import com.evsaria.superb.video.VideoSizeUtils;

/**
 *  评论Feed流  视频封面容器
 */
public class CommentVideoContentView extends VideoContentWithShare {

    public CommentVideoContentView(Context context) {
        super(context);
    }

    public CommentVideoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentVideoContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_detail_content;
    }

    @Override
    public void setVideoData(VideoModel videoModel, int totalWidth, int totalHeight) {
        super.setVideoData(videoModel, totalWidth, totalHeight);
        // Runs after super.setVideoData, which sets the button VISIBLE, so this hiding wins;
        // INVISIBLE keeps its layout space.
        if (playButton != null) {
            playButton.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected boolean shouldFetchCover() {
        return true;
    }

    @Override
    protected int[] calculateSize(int[] videoSize, int[] totalSize) {
        return VideoSizeUtils.scaleToCover(videoSize, totalSize);
    }

    @Override
    protected int computeBackgroundHeight(int videoWidth, int videoHeight, int totalWidth, int totalHeight) {
        // Caps the background at the container height: a scaled video 1200 tall in a 1000-tall
        // container gives 1000, while 600 tall gives 600.
        return videoHeight >= totalHeight ? totalHeight : videoHeight;
    }

    @Override
    protected int computeBackgroundWidth(int videoWidth, int videoHeight, int totalWidth, int totalHeight) {
        return totalWidth;
    }
}
