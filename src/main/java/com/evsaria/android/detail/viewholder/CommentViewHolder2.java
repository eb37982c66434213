/*
 * Binds one comment to a RecyclerView row and handles the row's clicks. The caller first sets the
 * comment with setComment, which also caches its comment type, and then calls bind. bind fills the
 * avatar, name, time, like count, text, image grid, video cover, reply summary, like state and
 * mark icon from that comment. The click listeners are created once per holder and read the
 * current comment only when they fire. startStayTimer and reportStay bracket the period whose
 * duration reportStay logs.
 */
package com.evsaria.android.detail.viewholder;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.detail.R;
import com.evsaria.android.detail.action.DetailRouter;
import com.evsaria.android.detail.action.ControllerContext;
import com.evsaria.android.detail.action.FeedActions;
import com.evsaria.android.detail.applog.DetailAppLog;
import com.evsaria.android.mi.feed.repo.bean.comment.Comment;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.uikit.imagegrid.MultiImageGrid;
import com.evsaria.android.uikit.widget.ThrottledClickListener;
import com.evsaria.android.utils.CountFormatter;
import com.evsaria.android.utils.TimeFormatter;
import com.evsaria.android.utils.bundle.StopWatch;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.collection.CollectionUtils;

import java.util.ArrayList;

public class CommentViewHolder2 extends RecyclerView.ViewHolder {
    /**
     * Measures how long the row stays shown; started by startStayTimer and read through
     * getStayDuration.
     */
    private StopWatch stayTimer;

    // 评论布局
    public RelativeLayout itemLayout;
    // 评论人头像，实际存放用户头像的容器
    private SimpleDraweeView userAvatarView;
    // 评论人姓名
    public TextView userNameView;
    // 评论发布时间
    private TextView pushTimeView;
    // 被赞个数
    private TextView likeCountView;
    //评论内容
    public TextView contentView;
    // 评论配图grid
    private MultiImageGrid imageGrid;
    // 二级评论文案
    public TextView secondCommentView;
    // 点赞按钮
    private ImageView likeIcon;
    // 评论标记图标
    private ImageView interestingIcon;
    // 视频缩略图布局
    private RelativeLayout videoLayout;
    // 评论中的视频
    private SimpleDraweeView videoCover;
    // 视频时长
    private TextView videoTimeView;
    // 分隔线
    public View divider;
    // 点赞布局
    private LinearLayout likeLayout;
    // 视频图标
    private ImageView videoIconView;
    // 时间处理器
    private TimeFormatter timeFormatter;

    // 评论
    private Comment comment;
    // 评论类型
    private int commentType;

    // 数字格式
    private CountFormatter numberFormatter;

    /**
     * Optional receiver for video clicks; when null, video clicks are not forwarded anywhere.
     */
    private CommentActionListener actionListener;

    /**
     * Host used for resources, strings, formatters and navigation.
     */
    private ControllerContext detailHost;

    /**
     * Looks up each child view by id once, so bind only changes content. The layout must contain
     * every id with the cast type, and imageGrid must have margin layout params for initHelpers.
     */
    public CommentViewHolder2(View itemView, ControllerContext detailHost) {
        super(itemView);

        this.detailHost = detailHost;

        // 初始化视图
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.detail_comment_item_layout);
        userAvatarView = (SimpleDraweeView) itemView.findViewById(R.id.detail_comment_user_img);
        userNameView = (TextView) itemView.findViewById(R.id.detail_comment_user_name_tv);
        pushTimeView = (TextView) itemView.findViewById(R.id.detail_comment_push_time_tv);
        likeCountView = (TextView) itemView.findViewById(R.id.detail_comment_like_tv);
        contentView = (TextView) itemView.findViewById(R.id.detail_comment_content_tv);
        imageGrid = (MultiImageGrid) itemView.findViewById(R.id.detail_comment_grid_images);
        secondCommentView = (TextView) itemView.findViewById(R.id.detail_second_comment_item_tv);
        likeIcon = (ImageView) itemView.findViewById(R.id.detail_comment_item_like_img);
        interestingIcon = (ImageView) itemView.findViewById(R.id.detail_interesting_img);
        videoLayout = (RelativeLayout) itemView.findViewById(R.id.detail_comment_video_layout);
        videoCover = (SimpleDraweeView) itemView.findViewById(R.id.detail_comment_video_img);
        videoTimeView = (TextView) itemView.findViewById(R.id.detail_comment_video_time_tv);
        divider = itemView.findViewById(R.id.comment_item_line);
        likeLayout = (LinearLayout) itemView.findViewById(R.id.detail_comment_like_layout);
        videoIconView = (ImageView) itemView.findViewById(R.id.detail_comment_video_icon);

        // Must run after the lookups because it reads imageGrid's layout params.
        initHelpers();
    }

    private void initHelpers() {

        stayTimer = new StopWatch();
        timeFormatter = new TimeFormatter(detailHost);

        // 设置图片宽度：屏幕宽度减去左右边距
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)imageGrid.getLayoutParams();
        // Grid width is the system display width minus the grid's own margins, e.g. 1080 - 30 - 30
        // = 1020; the padding dimension is truncated to int.
        imageGrid.updateGridWidth(Resources.getSystem().getDisplayMetrics().widthPixels - params.leftMargin - params.rightMargin,
                (int) detailHost.getResources().getDimension(R.dimen.comment_image_large_padding));

        // 初始化数字格式
        numberFormatter = new CountFormatter(detailHost);
    }

    /**
     * Requires setComment first, because comment is dereferenced without a null check.
     */
    public void bind() {
        // 设置用户头像
        if (comment.getUserInfo() != null) {
            ImageModel imageModel = comment.getUserInfo().getAvatar();
            if (imageModel != null) {
                FrescoHelper.display(userAvatarView, imageModel.toImageInfo());
            } else {
                // Clears the avatar so a recycled row does not keep an earlier user's image.
                userAvatarView.setImageURI((String) null);
            }
            String userName = comment.getUserInfo().getName();
            if (!StringUtils.isEmpty(userName)) {
                userNameView.setText(userName);
            }
        }
        // The listeners are fields that read comment at click time, so they act on whatever
        // comment is bound when tapped.
        userAvatarView.setOnClickListener(avatarClickListener);
        // 设置评论时间
        pushTimeView.setText(timeFormatter.format(comment.getCreateTime()));

        // 设置被点赞数，为 0 时不显示
        if (comment.getLikeCount() == 0) {
            likeCountView.setText("");
        } else {
            likeCountView.setText(numberFormatter.formatCount(comment.getLikeCount()));
        }

        // 设置评论文案
        if (TextUtils.isEmpty(comment.getText())) {
            contentView.setText("");
            contentView.setVisibility(View.GONE);
        } else {
            // Leading and trailing whitespace is trimmed before display.
            contentView.setText(comment.getText().trim());
            contentView.setVisibility(View.VISIBLE);
        }

        // 设置图片区域，内容类型为 3 或 1 时不显示配图
        if (comment.getCommentContentType() != 3 &&
                comment.getCommentContentType() != 1) {
            // This choice is overwritten by the images check below, which sets the grid's final
            // visibility.
            imageGrid.setVisibility(View.VISIBLE);
        } else {
            imageGrid.setVisibility(View.GONE);
        }

        // 设置评论视频
        if (comment.getCommentContentType() == 3 &&
                comment.getVideoInfo() != null) {
            videoLayout.setVisibility(View.VISIBLE);
            videoIconView.setVisibility(View.VISIBLE);
            FrescoHelper.display(videoCover, comment.getVideoCover().toImageInfo());
            // Duration is multiplied by 1000 and truncated to int before formatting, e.g. 12.5
            // becomes 12500.
            String text = TimeFormatter.formatDuration((int) (comment.getVideoInfo().getDuration() * 1000.0));
            videoTimeView.setText(text);
        } else {
            // 非视频评论隐藏视频缩略图
            videoLayout.setVisibility(View.GONE);
            // 隐藏播放图标
            videoIconView.setVisibility(View.GONE);
        }
        videoLayout.setOnClickListener(videoClickListener);

        // 设置图片内容
        if (!CollectionUtils.isEmpty(comment.getImages())) {
            imageGrid.setVisibility(View.VISIBLE);
            // The grid gets a thumbnail list and a full image list, both converted from the
            // comment's ImageModel lists.
            imageGrid.setImages(ImageModel.transformImageInfoList(comment.getThumbsImages()),
                    ImageModel.transformImageInfoList(comment.getImages()),
                    null, 1, 1, 2);
            imageGrid.setMultiImageItemOnClickListener(imageClickListener);
        } else {
            imageGrid.setVisibility(View.GONE);
        }

        // The reply summary shows only for first-level comments (type 1) with a non-zero reply
        // count, e.g. 4 is formatted into detail_second_item_tips.
        if (comment.getCommentType() == 1 && comment.getReplyCount() != 0) {
            secondCommentView.setVisibility(View.VISIBLE);
            secondCommentView.setText(detailHost.getString(R.string.detail_second_item_tips, comment.getReplyCount()));
        } else {
            secondCommentView.setVisibility(View.GONE);
        }

        // 根据是否已赞设置颜色
        if (comment.getHasLiked()) {
            // The icon's selected state set here is what likeClickListener later reads as the
            // current like state.
            likeIcon.setSelected(true);
            likeCountView.setTextColor(detailHost.getResources().getColor(R.color.c1));
        } else {
            likeIcon.setSelected(false);
            likeCountView.setTextColor(detailHost.getResources().getColor(R.color.c4));
        }
        likeLayout.setOnClickListener(likeClickListener);

        // 评论状态为 5 时显示标记
        if (comment.getCommentStatus() == 5) {
            interestingIcon.setVisibility(View.VISIBLE);
        } else {
            interestingIcon.setVisibility(View.GONE);
        }
    }

    private final MultiImageGrid.OnItemClickListener imageClickListener = new MultiImageGrid.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Position indexes the thumbnail list; that thumbnail's gif flag picks the log
            // category "gif" or "pic", and its uri goes into the log bundle.
            boolean isGif = comment.getThumbsImages().get(position).isGif();
            String categoryName = isGif ? "gif" : "pic";
            ArrayList<ImageModel> fullImages = new ArrayList<ImageModel>(comment.getImages());
            Bundle args = DetailAppLog.createDetailBundle(comment.getThumbsImages().get(position).getUri(), categoryName);
            // Both lists are copied into new ArrayLists; imageGrid and the clicked position go
            // along to the gallery.
            DetailRouter.openImageGallery(detailHost, new ArrayList<ImageModel>(comment.getThumbsImages()), fullImages, position, imageGrid, args);
        }
    };

    /**
     * Identity id used by the like actions and the video log bundle.
     */
    private long getIdentityId() {
        return comment.getIdentityId();
    }

    private View.OnClickListener avatarClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // Skips the click when no comment is bound yet.
            if (comment != null) {
                DetailRouter.openProfile(detailHost, comment.getUserInfo());
            }
        }
    };

    // 视频缩略图的监听器
    private View.OnClickListener videoClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Bundle bundle = null;
            // Stays null for fake comments, so the listener then receives null as extra.
            String extraParam = null;
            if (!comment.isFake()) {
                extraParam = DetailAppLog.getRequestId();
            }
            // Without video info the click does nothing.
            if (comment != null && comment.getVideoInfo() != null) {

                bundle = new Bundle();
                if (!comment.isFake()) {
                    String enter_from = null;
                    // First-level comments (type 1) log comment_id with enter_from "cell_detail";
                    // other types log reply_id with enter_from "comment". Source is "comment"
                    // either way.
                    if (commentType == 1) {
                        enter_from = "cell_detail";
                        bundle.putLong("comment_id", comment.getIdentityId());
                        bundle.putString("source", "comment");
                    } else {
                        enter_from = "comment";
                        bundle.putLong("reply_id", comment.getIdentityId());
                        bundle.putString("source", "comment");
                    }
                    bundle.putString("enter_from", enter_from);

                    // Logging is skipped for fake comments, but the listener below is still
                    // notified.
                    DetailAppLog.logGoCommentVideoDetail(bundle);
                }

                // The bundle goes only to the log; the listener gets the holder and extraParam.
                if (actionListener != null) {
                    actionListener.onCommentAction(CommentViewHolder2.this, extraParam);
                }
            }
        }
    };

    private View.OnClickListener likeClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            String journalistType = "normal";
            // Status 5 is logged as "god", the same status that shows the mark icon in bind.
            if (comment.getCommentStatus() == 5) {
                journalistType = "god";
            }

            // The state comes from the icon, not from comment, because this listener never updates
            // the comment; each tap toggles the icon state.
            if (likeIcon.isSelected()) {

                // 已点赞，取消点赞
                likeIcon.setSelected(false);
                // Counts including this user's like: liked with 5 gives 5 and shows 4; not liked
                // with 5 (liked during this view) gives 6 and shows 5; a result of 1 clears the
                // text to show zero.
                long likeCount = comment.getHasLiked() ? comment.getLikeCount() : comment.getLikeCount() + 1;
                if (likeCount == 1) {
                    likeCountView.setText("");
                } else {
                    likeCountView.setText(numberFormatter.formatCount(likeCount - 1));
                }
                likeCountView.setTextColor(detailHost.getResources().getColor(R.color.c4));

                // 发送取消赞的通知
                FeedActions.INSTANCE.performThirdAction(commentType, getIdentityId(), comment.getItemId());

                DetailAppLog.logCommentDiggCancel(journalistType, null);
            } else {

                // 未点赞，点赞
                likeIcon.setSelected(true);
                // Empty text means zero is shown (bind and the unlike path both clear it at zero),
                // so the new count is simply 1.
                if (StringUtils.isEmpty(likeCountView.getText().toString())) {
                    likeCountView.setText(String.valueOf(1));
                } else {
                    // Count excluding this user's like, plus one: liked with 5 gives 4 and shows
                    // 5; not liked with 5 shows 6.
                    long likeCount = comment.getHasLiked() ? comment.getLikeCount() - 1 : comment.getLikeCount();
                    likeCountView.setText(String.valueOf(likeCount + 1));
                }

                // 发送点赞通知
                FeedActions.INSTANCE.performSecondAction(commentType, getIdentityId(), comment.getItemId());
                likeCountView.setTextColor(detailHost.getResources().getColor(R.color.c1));
                DetailAppLog.logCommentDigg(journalistType, null);
            }
        }
    };

    /**
     * Caches the comment type used by the click listeners; call before bind and before any click
     * can fire. A null comment throws here. Returns this for chaining.
     */
    public CommentViewHolder2 setComment(Comment comment) {
        this.comment = comment;
        this.commentType = this.comment.getCommentType();
        return this;
    }

    public Comment getComment() {
        return comment;
    }

    public void startStayTimer() {
        stayTimer.start();
    }

    /**
     * Returns the result of stayTimer.stop(); reportStay calls it.
     */
    public long getStayDuration() {
        return stayTimer.stop();
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * extra carries the request id for non-fake comments and null for fake ones.
     */
    public interface CommentActionListener {
        void onCommentAction(CommentViewHolder2 viewHolder, String extra);
    }

    /**
     * Call after startStayTimer. First-level comments (type 1) are logged only when the duration
     * exceeds 300; replies are logged for any duration. The type is read from comment, not from
     * the cached commentType.
     */
    public void reportStay() {
        if (comment != null) {
            long duration = getStayDuration();
            long commentId = comment.getCommentId();
            String journalistType = "normal";
            if (comment.getCommentStatus() == 5) {
                journalistType = "god";
            }
            if (comment.getCommentType() == 1) {
                if (duration > 300L) {
                    DetailAppLog.logFirstCommentShow(commentId, journalistType, duration);
                }
            } else {
                DetailAppLog.logReplyCommentShow(comment.getCommentId(), comment.getItemId(), comment.getIdentityId(), journalistType, duration);
            }
        }
    }
}
