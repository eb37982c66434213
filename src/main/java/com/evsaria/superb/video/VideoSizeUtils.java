/*
 * Static helpers for sizing a video inside its container and for reading video metadata.
 * scaleToFit and scaleToCover turn a {width, height} pair and a container pair into a display
 * size, and return null on bad arrays. The other helpers pick the best available VideoModel from a
 * feed item, check that it has positive dimensions, classify it as landscape, and read or set a
 * view's margins.
 */
package com.evsaria.superb.video;

import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.mi.feed.repo.bean.cell.VideoFeedItem;

public class VideoSizeUtils {

    /**
     * @param videoSize     视频真实 width height。
     * @param containerSize 容器大小。
     * @return 视频显示大小：横向视频对齐容器的宽，竖向视频对齐容器的宽且不超过容器的高；参数无效时返回 null。
     */
    public static int[] scaleToFit(int[] videoSize, int[] containerSize) {
        int[] videoLayout = null;
        // Both arrays must be non-null with exactly two entries; anything else leaves the result
        // null.
        if(videoSize != null && videoSize.length==2 && containerSize!= null && containerSize.length == 2) {
            int videoWidth = videoSize[0];
            int videoHeight = videoSize[1];
            int containerWidth = containerSize[0];
            int containerHeight = containerSize[1];
            videoLayout = new int[2];

            // This path uses integer math and divides by videoWidth, so a zero width throws
            // ArithmeticException. Example: a 720x1280 video in a 1080x1600 container gives height
            // 1920. That exceeds 1600, so height becomes 1600 and width 1600*720/1280 = 900.
            if (videoHeight>videoWidth){
                //视频竖屏
                int finalHeight = containerWidth * videoHeight / videoWidth;
                if(finalHeight > containerHeight){
                    finalHeight = containerHeight;
                    containerWidth = containerHeight * videoWidth / videoHeight;
                }
                videoLayout[0] = containerWidth;
                videoLayout[1] = finalHeight;
            } else {
                //视频横屏
                videoLayout[1] = (int)(1.0 * containerWidth * videoHeight / videoWidth);
                videoLayout[0] = containerWidth;
            }
        }
        return videoLayout;
    }


    /**
     * @param videoSize     视频真实 width height。
     * @param containerSize 容器大小。
     * @return 视频显示大小：容器高宽比不小于 1.77 且视频高宽比不小于 1.6 时对齐容器的高，否则对齐容器的宽；参数无效时返回 null。
     */
    public static int[] scaleToCover(int[] videoSize, int[] containerSize) {
        int[] videoLayout = null;
        if (videoSize != null && videoSize.length == 2 && containerSize != null && containerSize.length == 2) {
            videoLayout = new int[2];

            // Both ratios are height over width.
            float containerRatio = (float)containerSize[1] / (float)containerSize[0];
            float videoRatio = (float)videoSize[1] / (float)videoSize[0];
            // Example: a 1080x1920 container (ratio about 1.78) passes, and a 720x1280 video
            // (about 1.78) then fills the height, 1920 tall and 720*1920/1280 = 1080 wide. Every
            // other case uses the same width-fill formula as the outer else.
            if(containerRatio >= 1.77){
                //细长的竖屏容器
                if(videoRatio>= 1.6){
                    videoLayout[1] = containerSize[1];
                    videoLayout[0] = (int)((float)videoSize[0] * ((float)containerSize[1] / videoSize[1]));
                } else {
                    videoLayout[0] = containerSize[0];
                    videoLayout[1] = (int)((float)videoSize[1] * ((float)containerSize[0] / videoSize[0]));
                }
            } else {
                videoLayout[0] = containerSize[0];
                videoLayout[1] = (int)((float)videoSize[1] * ((float)containerSize[0] / videoSize[0]));
            }

        }
        return videoLayout;
    }

    public static boolean hasValidSize(VideoModel videoModel) {
        return videoModel != null && videoModel.getWidth() > 0 && videoModel.getHeight() > 0;
    }

    /**
     * view 的margin 需要自己设置，默认view是没有margin属性的
     */
    public static void setMargins2(View v, int marginLeft, int marginTop, int marginRight, int marginBottom){
        // Does nothing when the params are missing or are not MarginLayoutParams. requestLayout
        // makes the new margins apply on the next layout pass.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            v.requestLayout();
        }
    }

    public static ViewGroup.MarginLayoutParams getMarginParams(View v) {
        return v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams ?
                (ViewGroup.MarginLayoutParams)v.getLayoutParams() : null;
    }

    public static VideoModel getVideoModel(VideoFeedItem videoItem) {
        VideoModel videoModel = null;
        if (videoItem != null) {
            // Prefers the high variant, then mid, then low; the result is null when the item is
            // null or has none of them.
            videoModel = videoItem.getVideoHigh();
            if (videoModel == null) {
                videoModel = videoItem.getVideoMid();
            }
            if (videoModel == null) {
                videoModel = videoItem.getVideoLow();
            }
        }
        return videoModel;
    }

    /**
     * 是否为横向的视频
     */
    public static boolean isLandscape(VideoModel videoModel) {
        // A null model and a square video both count as landscape.
        return videoModel == null || (videoModel.getWidth() >= videoModel.getHeight());
    }
}
