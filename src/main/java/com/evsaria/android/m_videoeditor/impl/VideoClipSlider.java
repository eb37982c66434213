/*
 * Sizes a horizontal strip of video thumbnails and places two draggable trim handles over it, with
 * top and bottom border lines between them, all measured in pixels from dimension resources.
 * calculateThumbWidth must run first because it sets screenWidth and thumbWidth, which
 * layoutThumbs, setupClips, getListWidth and the move methods read. setupClips adds the two handle
 * views to the root layout and, after a short delay, the two line views. moveLeftClip and
 * moveRightClip then reposition a handle from a drag and redraw the lines between the handles
 * through layoutLines. Five thumbnails fill the visible width.
 */
package com.evsaria.android.m_videoeditor.impl;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsaria.android.m_videoeditor.R;
import com.evsaria.common.utility.UIUtils;

public class VideoClipSlider {
    private final Context context;

    /**
     * Pixel size of one square thumbnail; it stays zero until calculateThumbWidth runs.
     */
    private int thumbWidth;
    private final long durationMs;
    private final int thumbCount;
    private final int segmentCount;
    private int screenWidth;

    private ImageView leftClip;
    private ImageView rightClip;
    private ImageView upLine;
    private ImageView downLine;

    /**
     * Left margin given to the right handle in setupClips; moveRightClip never lets that handle go
     * further right than this.
     */
    private int rightClipX;

    public ImageView getLeftClip() {
        return leftClip;
    }

    public ImageView getRightClip() {
        return rightClip;
    }

    public VideoClipSlider(Context context, int durationMs, int thumbCount, int segmentCount) {
        this.context = context;
        this.durationMs = durationMs;
        this.thumbCount = thumbCount;
        this.segmentCount = segmentCount;
    }

    /**
     * Fits exactly five thumbnails and four dividers between the two horizontal margins, e.g.
     * screen 1080, margin 40 and divider 2 give (1080 - 80 - 8) / 5 = 198.4, truncated to 198.
     */
    public int calculateThumbWidth() {
        screenWidth = UIUtils.getScreenWidth(context);
        int dividersWidth = (int) (getDividerWidth() * 4);
        thumbWidth = (int) ((screenWidth - getHorizontalMargin() * 2 - dividersWidth) / 5);
        return thumbWidth;
    }

    /**
     * 视频缩略图展示
     */
    public void layoutThumbs(RelativeLayout rootLayout, RecyclerView list) {
        ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
        // The root is as tall as a thumbnail plus both border lines plus the list's bottom margin,
        // less one pixel. It is wider than the list by one handle width so the right handle can
        // sit past the list's end.
        lp.height = (int) (thumbWidth + getTopLineHeight() + getBottomLineHeight() + getListBottomMargin()) - 1;
        lp.width = (int) ( getListWidth() + getSlideWidth());
        rootLayout.setLayoutParams(lp);

        //缩略图列表
        RelativeLayout.LayoutParams paramList = (RelativeLayout.LayoutParams) list.getLayoutParams();
        paramList.width = (int) getListWidth();
        // The extra 1dp matches the item height VideoThumbAdapter uses, which adds the same 1dp to
        // the thumbnail size.
        paramList.height = (int) (thumbWidth + UIUtils.dip2Px(context, 1));
        // Raising the list by the bottom line's height leaves room for the bottom border line
        // beneath the thumbnails.
        paramList.bottomMargin = (int) (getDimension2(R.dimen.video_thumb_list_bottom_margin) + getBottomLineHeight());
        paramList.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramList.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        list.setLayoutParams(paramList);
    }

    /**
     * 设置时间文字边距并添加左右游标
     */
    public void setupClips(final RelativeLayout rootLayout, TextView exactTime, TextView minTimeView) {
        //精确时间
        RelativeLayout.LayoutParams paramsExactTime = (RelativeLayout.LayoutParams) exactTime.getLayoutParams();
        paramsExactTime.bottomMargin = (int) (getDimension2(R.dimen.video_select_time_margin_thumb_line));
        exactTime.setLayoutParams(paramsExactTime);

        //最短时间
        RelativeLayout.LayoutParams paramsMinTimeView = (RelativeLayout.LayoutParams) minTimeView.getLayoutParams();
        paramsMinTimeView.bottomMargin = (int) (getDimension2(R.dimen.video_select_time_margin_thumb_line));
        paramsMinTimeView.leftMargin = (int) getDimension2(R.dimen.video_min_time_margin_left);
        minTimeView.setLayoutParams(paramsMinTimeView);

        // Handles span the thumbnail plus both border lines, so they cover the whole framed
        // height.
        final int slideHeight = (int) Math.round(thumbWidth + getTopLineHeight() + getBottomLineHeight());

        //左游标
        leftClip = new ImageView(context);
        leftClip.setScaleType(ImageView.ScaleType.FIT_XY);
        leftClip.setImageResource(R.drawable.videoeditor_left_clip);
        rootLayout.addView(leftClip);
        RelativeLayout.LayoutParams paramsLeftClip = new RelativeLayout.LayoutParams((int) getSlideWidth(), slideHeight);
        paramsLeftClip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsLeftClip.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Placing the left handle one handle width left of the margin puts its right edge on the
        // left edge of the first thumbnail.
        paramsLeftClip.leftMargin = (int) (getHorizontalMargin() - getSlideWidth());
        paramsLeftClip.bottomMargin = (int) (getListBottomMargin());
        leftClip.setLayoutParams(paramsLeftClip);

        //右游标
        rightClip = new ImageView(context);
        rightClip.setScaleType(ImageView.ScaleType.FIT_XY);
        rightClip.setImageResource(R.drawable.videoeditor_right_clip);
        rootLayout.addView(rightClip);
        RelativeLayout.LayoutParams paramsRightClip = new RelativeLayout.LayoutParams((int) (getSlideWidth()), slideHeight);
        paramsRightClip.bottomMargin = (int) (getListBottomMargin());
        paramsRightClip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsRightClip.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // With more than five thumbnails the right handle starts at the right edge of the fifth
        // thumbnail. Otherwise it sits after thumbCount - 1 full thumbnails plus a fraction of
        // one, e.g. margin 40, thumbWidth 198, divider 2, thumbCount 4, remaining time 2 and
        // segmentCount 6 give 40 + 594 + 6 + 66 = 706.
        if (thumbCount > 5) {
            paramsRightClip.leftMargin = (int) (getHorizontalMargin() + thumbWidth * 5 + 4 * getDividerWidth());
        } else {
            paramsRightClip.leftMargin = (int) (getHorizontalMargin() + (thumbCount - 1) * thumbWidth + (thumbCount - 1) * getDividerWidth() + 1.0 * getRemainingTime() / segmentCount * thumbWidth);
        }
        rightClip.setLayoutParams(paramsRightClip);
        rightClipX = paramsRightClip.leftMargin;

        //为了游标的位置对齐,延迟布局划线
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                upLine = new ImageView(context);
                upLine.setImageResource(R.drawable.videoeditor_up_line);
                upLine.setScaleType(ImageView.ScaleType.FIT_XY);
                rootLayout.addView(upLine);

                downLine = new ImageView(context);
                downLine.setImageResource(R.drawable.videoeditor_down_line);
                downLine.setScaleType(ImageView.ScaleType.FIT_XY);
                rootLayout.addView(downLine);

                // The handles' getX and getWidth only mean something once they have been laid out,
                // hence the posted task. The left handle sits one handle width before the margin
                // and the right handle is one handle wide, so this width is the distance from the
                // margin to the right handle's left edge.
                layoutLines((int) getHorizontalMargin(), (int) ((rightClip.getX() - leftClip.getX() - rightClip.getWidth())));
            }
        }, 50);
    }

    /**
     * 布局上下边框线
     */
    private void layoutLines(int xOffset, int width) {
        //画下边框
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width + 2, (int) getBottomLineHeight());
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Both lines are two pixels wider than the span and start one pixel earlier, so each
        // overhangs by one pixel on either side.
        lp.leftMargin = xOffset - 1;
        // The bottom line sits at the list's bottom margin, rounded after subtracting half a
        // pixel.
        lp.bottomMargin = (int) Math.round(getListBottomMargin() - 0.5);
        int listBottomMargin = lp.bottomMargin;
        downLine.setLayoutParams(lp);
        RelativeLayout.LayoutParams upLp = new RelativeLayout.LayoutParams(width + 2, (int) getTopLineHeight());
        upLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        upLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        upLp.leftMargin = xOffset - 1;
        // The top line sits just above the thumbnail list: its bottom margin adds the bottom
        // line's height and the list height of thumbWidth plus 1dp to the bottom line's margin,
        // less one pixel.
        upLp.bottomMargin = Math.round(listBottomMargin + getBottomLineHeight() + thumbWidth
                + UIUtils.dip2Px(context, 1)) - 1;
        upLine.setLayoutParams(upLp);
    }

    /**
     * 移动右游标
     */
    public void moveRightClip(float firstY, float startY, float moveY) {
        // The new position is the handle's position at drag start (startY) plus how far the
        // pointer has moved since the first event (moveY - firstY); all three values are used as x
        // coordinates.
        float absX = (moveY - firstY + startY);
        // The handle may not pass its starting position from setupClips, and must stay at least
        // half a thumbnail (integer division) right of the left handle's right edge; that second
        // check runs last, so the gap wins if the two conflict.
        if (absX > rightClipX) {
            absX = rightClipX;
        }
        if (absX - leftClip.getX() - getSlideWidth() < thumbWidth / 2) {
            absX = leftClip.getX() + thumbWidth / 2 + getSlideWidth();
        }
        // A zero-duration animation moves the view at once by changing its translation and leaves
        // its layout params as they were, so rightClipX still holds the original margin.
        rightClip.animate().x(absX).y(rightClip.getY()).setDuration(0).start();

        // The lines start at the left handle's right edge; with the handle laid out at its slide
        // width, the width is the gap between the two handles.
        layoutLines((int) ((int) leftClip.getX() + getSlideWidth()),
                (int) ((absX - leftClip.getX() + leftClip.getWidth() - 2 * getSlideWidth())));
    }

    /**
     * 移动左游标
     */
    public void moveLeftClip(float firstY, float startY, float moveY) {
        float absX = (moveY - firstY + startY);
        // Mirrors moveRightClip: first it keeps half a thumbnail between the handles, then it
        // stops the handle at its starting position left of the margin; that lower bound is
        // applied last and so takes precedence.
        if (rightClip.getX() - absX - getSlideWidth() < thumbWidth / 2) {
            absX = rightClip.getX() - getSlideWidth() - thumbWidth / 2;
        }
        if (absX < getHorizontalMargin() - getSlideWidth()) {
            absX = getHorizontalMargin() - getSlideWidth();
        }
        leftClip.animate().x(absX).y(leftClip.getY()).setDuration(0).start();

        layoutLines((int)((int) absX + getSlideWidth()),
                (int) ((rightClip.getX() - absX + leftClip.getWidth() - 2 * getSlideWidth())));
    }

    /**
     * 获取总视频剩余还未裁剪的时间
     */
    public int getRemainingTime() {
        // Worked through: durationMs 20000, thumbCount 4 and segmentCount 6 give 6 / 6 * (20000 -
        // 3 * 6000) / 1000 = 2, with the result truncated to an int.
        return (int) (1.0 * segmentCount / 6.0 * ((durationMs) - (thumbCount - 1) * 6000) / 1000.0);
    }

    private float getDimension2(int id) {
        // getDimension returns the resource value converted to pixels as a float; callers cast or
        // round it as they need.
        return context.getResources().getDimension(id);
    }

    private float getTopLineHeight() {
        return getDimension2(R.dimen.video_thumb_top_line_height);
    }

    private float getBottomLineHeight() {
        return getDimension2(R.dimen.video_thumb_bottom_line_height);
    }

    public float getSlideWidth() {
        return getDimension2(R.dimen.video_thumb_slide_width);
    }

    private float getDividerWidth() {
        return getDimension2(R.dimen.video_thumb_divider_width);
    }

    public float getHorizontalMargin() {
        return getDimension2(R.dimen.video_thumb_margin_horizontal);
    }

    private float getListBottomMargin() {
        return getDimension2(R.dimen.video_thumb_list_bottom_margin);
    }

    /**
     * 根据缩略图的数量计算缩略图列表的实际宽度
     * 缩略图数量大于等于5的时候返回screenWidth
     * 缩略图数量小于5的时候返回边距、缩略图和分割线的总宽度
     */
    public float getListWidth() {
        // For fewer than five thumbnails only the left margin is counted, e.g. three thumbnails of
        // 198 with margin 40 and divider 2 give 40 + 594 + 4 = 638.
        return thumbCount >= 5 ? screenWidth : (getHorizontalMargin() + thumbWidth * thumbCount + getDividerWidth() * (thumbCount - 1));
    }
}
