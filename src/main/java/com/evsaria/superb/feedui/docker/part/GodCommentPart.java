/*
 * Renders a cell's comments as a column of reusable row views, each with the author name and text,
 * a like control, and optional images or a video. A section icon appears when any comment has
 * status 5. bind rebuilds every row from the item's comments. onCommentsChanged instead keeps rows
 * whose comment object is still present, recycles the others and appends rows for new comments.
 * Rows come from a pool of up to three detached views, or are inflated with a GodCommentViewHolder
 * stored as a tag. The part registers as the ImpressionListener in the ComponentProvider and
 * forwards impress and release to each row. On release, a row reports a fully visible status-5
 * comment once per exposure.
 */
package com.evsaria.superb.feedui.docker.part;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsaria.android.i_detail.DetailBundleBuilder;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.VideoFeedItem;
import com.evsaria.android.mi.feed.repo.bean.comment.Comment;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.uikit.base.PlaceholderHelper;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.uikit.widget.ClickableSpanMovementMethod;
import com.evsaria.android.uikit.widget.GifPlayController;
import com.evsaria.android.uikit.widget.MultiImageView;
import com.evsaria.android.uikit.widget.PrioritizedClickableSpan;
import com.evsaria.android.utils.ComponentProvider;
import com.evsaria.android.utils.CountFormatter;
import com.evsaria.android.utils.TimeFormatter;
import com.evsaria.superb.dockerbase.context.ControllerContext;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.feedui.docker.part.callback.ImpressionListener;
import com.evsaria.superb.feedui.docker.part.callback.VisibleRectProvider;
import com.evsaria.superb.feedui.util.ForbidTouchHandler;
import com.evsaria.superb.feedui.util.FeedRouter;
import com.evsaria.superb.feedui.util.ViewUtils;
import com.evsaria.superb.feedui.widget.FeedCellClickListener;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellActions;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;
import com.evsaria.superb.video.playback.VideoPlayerManager;
import com.evsaria.superb.video.VideoSizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 神评论区域
 * 使用前务必调用bind()方法
 */
public class GodCommentPart implements ImpressionListener {

    private static final String TAG = GodCommentPart.class.getSimpleName();

    /**
     * Set on every bind. The click handlers read this field when they run; a holder instead keeps
     * the context that was current when its row was inflated.
     */
    private ControllerContext dockerContext;
    private final CountFormatter likeCountFormatter;
    private final LayoutInflater inflater;
    private final View commentContainer;
    private final View godCommentIcon;
    private final LinearLayout commentItemContainer;
    private final View bottomSpace;
    /**
     * Detached rows kept for reuse; recycleView caps the pool at three, and rows beyond that are
     * dropped.
     */
    private final List<View> recycledViews = new ArrayList<>();
    private ComponentProvider componentProvider;

    /**
     * Replaced on each bind; listeners read the field when they fire, so they always see the
     * latest bound item.
     */
    private FeedItem feedCell;
    private AbsFeedCell cellModel;

    public GodCommentPart(View itemView, ComponentProvider componentProvider) {
        inflater = LayoutInflater.from(itemView.getContext());
        commentContainer = itemView.findViewById(R.id.feedui_fl_part_bottom_comment);
        godCommentIcon = itemView.findViewById(R.id.feedui_iv_bottom_comment_god_comment_icon);
        commentItemContainer = itemView.findViewById(R.id.feedui_ll_part_bottom_comment_item_container);
        bottomSpace = itemView.findViewById(R.id.feedui_part_bottom_comment_bottom_space);
        likeCountFormatter = new CountFormatter(itemView.getContext());

        this.componentProvider = componentProvider;
        if (this.componentProvider != null) {
            // Registration places this instance in the provider under ImpressionListener;
            // onImpress and onRelease are forwarded to the rows.
            this.componentProvider.register(ImpressionListener.class, this);
        }
    }

    /**
     * Looked up at tap time rather than cached; returns null when there is no provider.
     */
    private VisibleRectProvider getDockerPart() {
        if (componentProvider != null) {
            return componentProvider.get(VisibleRectProvider.class);
        }
        return null;
    }

    public void bind(ControllerContext context, FeedItem feedItem, AbsFeedCell cellModel) {
        dockerContext = context;
        this.feedCell = feedItem;
        this.cellModel = cellModel;

        List<Comment> comments = feedItem != null ? feedItem.getComments() : null;
        // An empty or missing list hides the section but leaves the existing rows attached.
        if (comments == null || comments.isEmpty()) {
            commentContainer.setVisibility(View.GONE);
            return;
        }

        // After this call the child count equals comments.size(), so row i binds comment i. For
        // example, with 2 rows attached and 4 comments, two pooled or new rows are appended and
        // all four are bound.
        adjustChildCount(comments.size());
        int childCount = commentItemContainer.getChildCount();
        boolean hasGodComment = false;

        for (int index = 0; index < childCount; index++) {
            View childItem = commentItemContainer.getChildAt(index);
            Comment comment = comments.get(index);
            if (comment.getCommentStatus() == 5) {
                hasGodComment = true;
            }

            bindItem(childItem, comment, cellModel, feedItem.getItemId());
        }

        commentContainer.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the icon's space is kept when no comment has status 5.
        godCommentIcon.setVisibility(hasGodComment ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindItem(View itemView, Comment comment, AbsFeedCell cell, long itemId) {
        // Every row carries this tag, because adjustChildCount creates the holder when it inflates
        // a row and pooled rows keep theirs.
        GodCommentViewHolder holder = (GodCommentViewHolder) itemView.getTag(R.id.tag_view_holder);
        holder.setFeedCell(feedCell);
        holder.comment = comment;

        // Built anew on each bind so that it captures this row's current comment and cell.
        FeedCellClickListener commentClickListener = new FeedCellClickListener(cell) {
            @Override
            public void doClick(View v) {
                // The comment detail opens only when both the cell id and the comment id are
                // positive.
                if (cell.getCellId() > 0 && comment.getCommentId() > 0) {
                    DetailBundleBuilder bundleBuilder = DetailBundleBuilder.obtain();
                    bundleBuilder.setClickArea("god_comment");
                    bundleBuilder.putExtra("comment_id", comment.getCommentId());
                    bundleBuilder.setCommentId(comment.getCommentId());
                    bundleBuilder.setFromComment(true);

                    VisibleRectProvider detailPart = getDockerPart();

                    if (feedCell instanceof VideoFeedItem && detailPart != null) {
                        detailPart.onAttach();
                        bundleBuilder.setVideoRect(detailPart.getVisibleRect());
                    }

                    // The shared player is released unless this item is a video whose model the
                    // player already has bound.
                    if (!(feedCell instanceof VideoFeedItem) ||
                            !VideoPlayerManager.getInstance().hasBind(VideoSizeUtils.getVideoModel((VideoFeedItem) feedCell))) {
                        VideoPlayerManager.getInstance().releaseVideo(dockerContext.getActivity());
                    }

                    if (detailPart != null) {
                        detailPart.onPause();
                    }

                    FeedRouter.openComments(dockerContext, cell.getCellId(), bundleBuilder);
                }
            }
        };

        // Both the row and its text view open the comment detail.
        holder.itemView.setOnClickListener(commentClickListener);
        holder.contentText.setOnClickListener(commentClickListener);

        bindUserName(holder.contentText, comment);
        bindLikeState(holder, comment, cell);

        // 重置 media container 状态，先隐藏
        holder.mediaContainer.setVisibility(View.GONE);

        // 先绑定图片，再绑定视频（有视频时会隐藏图片）
        bindImages(holder, comment);

        // Runs after bindImages and hides the image grid when a video exists, so a comment that
        // has both shows only the video.
        bindVideo(holder, comment, itemId);

        // Must follow the media binding, because it reads the media container's visibility.
        updateBottomSpace(holder);

        // Like controls are shown only for status-5 comments; INVISIBLE keeps the row layout
        // stable.
        holder.likeContainer.setVisibility(comment.getCommentStatus() == 5 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only the last attached row decides the bottom spacer, which is shown when that row has no
     * media.
     */
    private void updateBottomSpace(GodCommentViewHolder holder) {
        boolean hasMedia = holder.mediaContainer.getVisibility() == View.VISIBLE;
        View lastItem = commentItemContainer.getChildAt(commentItemContainer.getChildCount() - 1);
        if (holder.itemView == lastItem) {
            bottomSpace.setVisibility(hasMedia ? View.GONE : View.VISIBLE);
        }
    }

    private void bindLikeState(GodCommentViewHolder holder, Comment comment, AbsFeedCell cell) {
        holder.likeCountText.setText(likeCountFormatter.formatCount(comment.getLikeCount()));
        holder.likeCountText.setTextColor(holder.likeContainer.getResources().getColor(comment.getHasLiked() ? R.color.c1 : R.color.feedui_god_comment_light_gray_color));
        holder.likeIcon.setImageResource(comment.getHasLiked() ? R.drawable.ic_cell_comment_already_like : R.drawable.feedui_ic_feed_god_comment_like);
        // The tap updates the row at once, from the comment's stored count, and reports the new
        // state through updateCellState; the Comment object itself is not changed here. For
        // example, a liked comment with 10 likes shows 9, the gray color and the unliked icon, and
        // reports false. Nothing happens when no FeedCellActions controller exists.
        holder.likeContainer.setOnClickListener(new FeedCellClickListener(cell) {
            @Override
            public void doClick(View v) {
                FeedCellActions feedCellActions = dockerContext.getController(FeedCellActions.class);
                if (feedCellActions != null) {
                    long likeCount = comment.getLikeCount();
                    boolean wasLiked = comment.getHasLiked();

                    if (wasLiked) {
                        holder.likeCountText.setText(likeCountFormatter.formatCount(likeCount - 1));
                        holder.likeCountText.setTextColor(holder.likeContainer.getResources().getColor(R.color.feedui_god_comment_light_gray_color));
                        holder.likeIcon.setImageResource(R.drawable.feedui_ic_feed_god_comment_like);
                        feedCellActions.updateCellState(cell.getCellId(), comment.getCommentId(), false);
                    } else {
                        holder.likeCountText.setText(likeCountFormatter.formatCount(likeCount + 1));
                        holder.likeCountText.setTextColor(holder.likeContainer.getResources().getColor(R.color.c1));
                        holder.likeIcon.setImageResource(R.drawable.ic_cell_comment_already_like);
                        feedCellActions.updateCellState(cell.getCellId(), comment.getCommentId(), true);
                    }

                    FeedCellPresenter feedCellPresenter = dockerContext.getController(FeedCellPresenter.class);
                    if (feedCellPresenter != null) {
                        // Reports the new like state (the opposite of wasLiked) with the label
                        // "god".
                        feedCellPresenter.sendCellEventFull(feedCell.getRequestId(), feedCell.getItemId(), !wasLiked, comment.getCommentId(), "god");
                    }
                }
            }
        });
    }

    private void bindImages(GodCommentViewHolder holder, Comment comment) {
        List<ImageModel> thumbImages = comment.getThumbsImages();
        List<ImageModel> localImages = comment.getImages();

        // The grid is shown only when the thumbnail list is non-empty and matches the full list in
        // size. Otherwise the listeners and lookups are cleared and the show count is made
        // unlimited, so a reused row keeps nothing from an earlier comment.
        if (thumbImages == null || thumbImages.isEmpty()
                || localImages == null || thumbImages.size() != localImages.size()) {
            holder.imageView.setVisibility(View.GONE);
            holder.imageView.setOnItemViewClickListener(null);
            holder.imageView.setItemCountPerColLookup(null);
            holder.imageView.setItemSizeLookup(null);
            holder.imageView.setMaxShowCount(Integer.MAX_VALUE);
            holder.imageView.getGifPlayController().setPlaybackListener(null);
            return;
        }

        final ArrayList<ImageModel> localImageModels = new ArrayList<>(localImages);

        holder.imageView.setOnItemViewClickListener(new MultiImageView.OnItemViewClickListener() {
            @Override
            public void onItemClick(MultiImageView.ImageViewHolder item) {
                if (feedCell != null && !ForbidTouchHandler.INSTANCE.shouldForbidTouch(dockerContext, cellModel)) {
                    // The adapter position indexes both lists passed to the gallery.
                    int index = item.getAdapterPosition();
                    FeedRouter.openImageGallery(dockerContext,
                            new ArrayList<ImageModel>(thumbImages), localImageModels,
                            index, ViewUtils.getChildBounds((ViewGroup) holder.imageView),
                            feedCell.getItemId(),
                            feedCell.getRequestId());
                }
            }
        });
        // At most three images are shown.
        holder.imageView.setMaxShowCount(3);
        holder.imageView.setItemCountPerColLookup(itemCountPerColLookup);
        holder.imageView.setItemSizeLookup(itemSizeLookup);
        holder.imageView.setImages(ImageModel.transformImageInfoList(thumbImages), ImageModel.transformImageInfoList(localImages));

        // 设置 media container 可见
        holder.mediaContainer.setVisibility(View.VISIBLE);
        holder.imageView.setVisibility(View.VISIBLE);
        // Null until a video comment has inflated the stub for this row.
        if (holder.videoContainer != null) {
            holder.videoContainer.setVisibility(View.GONE);
        }

        // A frame change of a GIF is reported with its status label while a context is bound.
        holder.imageView.getGifPlayController().setPlaybackListener(new GifPlayController.PlaybackListener() {
            @Override
            public void onFrame(boolean isFrameChanged, String status, int cachedFrameIndex) {
                if (isFrameChanged && dockerContext != null) {
                    FeedCellPresenter feedCellPresenter = dockerContext.getController(FeedCellPresenter.class);
                    if (feedCellPresenter != null) {
                        feedCellPresenter.sendCellEventWithLabel(feedCell.getRequestId(), feedCell.getItemId(), status);
                    }
                }
            }
        });
    }

    private void bindVideo(GodCommentViewHolder holder, Comment comment, long itemId) {
        VideoModel videoModel = comment.getVideoInfo();
        VideoModel videoDownloadModel = comment.getVideoDownloadInfo();

        // The stub is inflated only on the first video bound to this row; rows without a video
        // hide the container only if it already exists.
        if (videoModel != null) {
            // 确保视频视图已初始化（延迟 inflate）
            holder.ensureVideoInflated();

            // 设置 media container 可见
            holder.mediaContainer.setVisibility(View.VISIBLE);
            holder.videoContainer.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);

            ImageModel coverImageModel = videoModel.getCoverImage();
            if (coverImageModel != null) {
                PlaceholderHelper.INSTANCE.setRandomPlaceholderColor(holder.videoCover);
                FrescoHelper.display(holder.videoCover, coverImageModel.toImageInfo());
            }

            holder.videoCover.setOnClickListener(new FeedCellClickListener(cellModel) {
                @Override
                public void doClick(View v) {
                    FeedRouter.openVideoPlayer(dockerContext, videoModel, videoDownloadModel, itemId,
                            comment.getCommentId(),
                            feedCell.getRequestId(),
                            comment.getText());
                }
            });

            // Duration is multiplied by 1000 before formatting, e.g. 12 becomes 12000.0.
            holder.videoTime.setText(TimeFormatter.formatDuration(videoModel.getDuration() * 1000.0));
        } else {
            if (holder.videoContainer != null) {
                holder.videoContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One or two images give 2, and three or more give 3.
     */
    private final MultiImageView.ItemCountLookup itemCountPerColLookup = new MultiImageView.ItemCountLookup() {
        @Override
        public int getItemCountPerCol(int imageCount, int index) {
            switch (imageCount) {
                case 1:
                case 2:
                    return 2;
                default:
                    return 3;
            }
        }
    };

    /**
     * Makes each cell square by copying the width into the height, e.g. {240, 100} becomes {240,
     * 240}; arrays that are null or not of length 2 are left alone.
     */
    private final MultiImageView.ItemSizeLookup itemSizeLookup = new MultiImageView.ItemSizeLookup() {
        @Override
        public void applyItemSize(int position, int imageCount, int[] size) {
            if (size == null || size.length != 2) {
                return;
            }

            size[1] = size[0];
        }
    };

    /**
     * Extra rows are removed from the front, so with 5 children and a target of 2, the first three
     * go and the last two stay. Missing rows are appended at the end, reusing the oldest pooled
     * row first and inflating only when the pool is empty.
     */
    private void adjustChildCount(int targetCount) {
        int childCount = commentItemContainer.getChildCount();
        if (childCount > targetCount) {
            for (int index = 0; index < childCount - targetCount; index++) {
                recycleView(commentItemContainer.getChildAt(0));
            }
        } else if (childCount < targetCount) {
            for (int index = 0; index < targetCount - childCount; index++) {
                View itemView;
                if (!recycledViews.isEmpty()) {
                    itemView = recycledViews.remove(0);
                } else {
                    itemView = inflater.inflate(R.layout.feedui_cell_part_god_comment, commentItemContainer, false);
                    itemView.setTag(R.id.tag_view_holder, new GodCommentViewHolder(itemView, dockerContext));
                }

                commentItemContainer.addView(itemView);
            }
        }
    }

    private void recycleView(View itemView) {
        commentItemContainer.removeView(itemView);
        if (recycledViews.size() < 3) {
            recycledViews.add(itemView);
        }
    }

    /**
     * Colour, bold and the clickable span cover only the name, because the separator and the text
     * are appended after the spans are set and exclusive spans do not extend. The profile opens
     * only when touch is not forbidden, an item is bound and the user id is positive.
     */
    private void bindUserName(TextView commentView, Comment comment) {
        final UserInfo userInfo = comment.getUserInfo();
        Context context = commentView.getContext();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(userInfo.getName());
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.c2)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new PrioritizedClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!ForbidTouchHandler.INSTANCE.shouldForbidTouch(dockerContext, cellModel) && feedCell != null && userInfo.getId() > 0) {
                    FeedRouter.openProfile(dockerContext, userInfo);
                    FeedCellPresenter feedCellPresenter = dockerContext.getController(FeedCellPresenter.class);
                    if (feedCellPresenter != null) {
                        feedCellPresenter.sendCellEventWithExtraAndTime(feedCell.getRequestId(), feedCell.getItemId(), userInfo.getId(), "comment", comment.getCommentId());
                    }
                }
            }
        }, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append("：").append(comment.getText());
        commentView.setText(ssb);
        // A movement method is needed for the span's onClick to receive taps.
        commentView.setMovementMethod(ClickableSpanMovementMethod.getInstance());
    }

    public void onCommentsChanged(AbsFeedCell cell, FeedItem feedItem) {
        // When a cell is already bound, updates for any other cell id are ignored.
        if (cellModel != null && cell.getCellId() != cellModel.getCellId()) {
            return;
        }

        List<Comment> comments = feedItem != null ? feedItem.getComments() : null;

        if (comments == null || comments.isEmpty() || dockerContext == null) {
            commentContainer.setVisibility(View.GONE);
            return;
        }

        commentContainer.setVisibility(View.VISIBLE);
        godCommentIcon.setVisibility(hasGodComment(comments) ? View.VISIBLE : View.INVISIBLE);

        List<View> obsoleteViews = new ArrayList<>();
        List<Comment> retainedComments = new ArrayList<>();
        int childCount = commentItemContainer.getChildCount();

        for (int index = 0; index < childCount; index++) {
            View childItem = commentItemContainer.getChildAt(index);
            GodCommentViewHolder viewHolder = (GodCommentViewHolder) childItem.getTag(R.id.tag_view_holder);
            Comment currentComment = viewHolder.comment;

            // Matching is by object identity, so an equal comment that is a different object
            // counts as new.
            if (!containsComment(comments, currentComment)) {
                obsoleteViews.add(childItem);
            } else {
                retainedComments.add(currentComment);

                // Retained status-5 rows get their like display refreshed from the comment object.
                if (currentComment.getCommentStatus() == 5) {
                    viewHolder.likeCountText.setText(likeCountFormatter.formatCount(currentComment.getLikeCount()));
                    viewHolder.likeCountText.setTextColor(viewHolder.likeContainer.getResources().getColor(currentComment.getHasLiked() ? R.color.c1 : R.color.feedui_god_comment_light_gray_color));
                    viewHolder.likeIcon.setImageResource(currentComment.getHasLiked() ? R.drawable.ic_cell_comment_already_like : R.drawable.feedui_ic_feed_god_comment_like);
                }
            }
        }

        // Removal waits until after the loop, so child indexes stay valid while the rows are
        // scanned.
        for (View obsoleteView : obsoleteViews) {
            recycleView(obsoleteView);
        }

        List<Comment> remainingComments = new ArrayList<>(comments);
        remainingComments.removeAll(retainedComments);

        if (!remainingComments.isEmpty()) {
            int currentChildCount = commentItemContainer.getChildCount();
            // New comments are appended after the retained rows, whatever their order in the list.
            // For example, 2 retained and 3 new rows grow the column to 5, and indexes 2, 3 and 4
            // are bound.
            adjustChildCount(currentChildCount + remainingComments.size());

            for (Comment comment : remainingComments) {
                View childItem = commentItemContainer.getChildAt(currentChildCount);
                bindItem(childItem, comment, cellModel, feedItem.getItemId());

                currentChildCount++;
            }
        }
    }

    /**
     * Uses reference equality, not equals.
     */
    private boolean containsComment(List<Comment> comments, Comment comment) {
        if (comment == null || comments == null || comments.isEmpty()) {
            return false;
        }

        for (Comment currentComment : comments) {
            if (currentComment == comment) {
                return true;
            }
        }

        return false;
    }

    private boolean hasGodComment(List<Comment> comments) {
        if (comments == null || comments.isEmpty()) {
            return false;
        }

        for (int index = 0; index < comments.size(); index++) {
            if (comments.get(index).getCommentStatus() == 5) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onImpress() {
        dispatchVisibility(true);
    }

    @Override
    public void onRelease() {
        dispatchVisibility(false);
    }

    /**
     * Does nothing while the section is hidden.
     */
    private void dispatchVisibility(boolean visible) {
        if (commentContainer.getVisibility() != View.VISIBLE) {
            return;
        }

        int childCount = commentItemContainer.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childItem = commentItemContainer.getChildAt(index);
            GodCommentViewHolder viewHolder = (GodCommentViewHolder) childItem.getTag(R.id.tag_view_holder);
            if (visible) {
                viewHolder.onImpress();
            } else {
                viewHolder.onRelease();
            }
        }
    }

    private static class GodCommentViewHolder implements ImpressionListener {
        private View itemView;
        private TextView contentText;
        private TextView likeCountText;
        private ImageView likeIcon;

        private View mediaContainer;
        private View videoContainer;
        private MultiImageView imageView;
        private SimpleDraweeView videoCover;
        private TextView videoTime;
        private View likeContainer;
        private final ControllerContext dockerContext;

        private final Rect visibleRect = new Rect();

        private FeedItem feedCell;
        private Comment comment;
        private boolean hasExposed;

        private GodCommentViewHolder(View itemView, ControllerContext dockerContext) {
            this.itemView = itemView;
            this.dockerContext = dockerContext;
            contentText = itemView.findViewById(R.id.feedui_tv_cell_part_god_comment_text_content);

            mediaContainer = itemView.findViewById(R.id.feedui_cell_fl_part_god_comment_media_container);
            imageView = mediaContainer.findViewById(R.id.feedui_cell_part_god_comment_image_content);
            imageView.setAutoPlay(false);

            likeContainer = itemView.findViewById(R.id.feedui_ll_cell_part_god_comment_like);
            likeCountText = likeContainer.findViewById(R.id.feedui_tv_cell_part_god_comment_like_count);
            likeIcon = likeContainer.findViewById(R.id.feedui_tv_cell_part_god_comment_like_image);
        }

        /**
         * 确保视频视图已初始化（延迟 inflate）
         */
        private void ensureVideoInflated() {
            // The stub is replaced in the hierarchy once it is inflated, so a null videoContainer
            // is the only safe signal to inflate.
            if (videoContainer == null) {
                ViewStub videoStub = itemView.findViewById(R.id.feedui_vs_cell_part_god_comment_video);
                videoContainer = videoStub.inflate();
                videoCover = videoContainer.findViewById(R.id.feedui_cell_part_god_comment_video_cover);
                videoTime = videoContainer.findViewById(R.id.feedui_fl_cell_part_god_comment_video_time);
            }
        }

        @Override
        public void onImpress() {
            hasExposed = true;
        }

        public void setFeedCell(FeedItem feedCell) {
            this.feedCell = feedCell;
        }

        @Override
        public void onRelease() {
            // The flag is cleared before any check, so each impression is consumed even when no
            // event is sent.
            if (hasExposed) {
                hasExposed = false;

                FeedCellPresenter feedCellPresenter = dockerContext != null ? dockerContext.getController(FeedCellPresenter.class) : null;
                if (feedCellPresenter == null) {
                    return;
                }

                FeedItem feedCell = this.feedCell;
                Comment comment = this.comment;
                if (feedCell == null || comment == null || comment.getCommentStatus() != 5) {
                    return;
                }

                visibleRect.setEmpty();
                if (!itemView.getLocalVisibleRect(visibleRect)) {
                    return;
                }

                final float viewHeight = itemView.getHeight();
                // Only a fully visible row reports. With a height of 200, a visible height of 200
                // gives a rate of 1 and sends the event, while 150 gives 0.75 and sends nothing;
                // zero height gives 0.
                final float visibilityRate = viewHeight > 0 ? 1f * visibleRect.height() / viewHeight : 0f;
                if (Float.compare(visibilityRate, 1f) == 0) {
                    feedCellPresenter.sendClickEventWithGroup(feedCell.getRequestId(), feedCell.getItemId(),
                            comment.getCommentId());
                }
            }
        }
    }
}
