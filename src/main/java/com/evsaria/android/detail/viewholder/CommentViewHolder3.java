/*
 * Renders one row in a list of the user's own comments and replies, where a MixComment of type 1
 * is a top-level comment on an item and any other type is a reply. Callers set the MixComment and
 * ControllerContext through the chaining setters and then call bindData; onCellPosition can also
 * swap in a new MixComment and rebind. bindData copies the active Comment or Reply into the shared
 * comment field, and every click listener later reads that field and mixComment. Each tap first
 * passes FrozenCommentChecker, then goes to DetailRouter for detail, video, gallery or
 * comment-detail screens, or to FeedActions for like and unlike.
 */
package com.evsaria.android.detail.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.detail.R;
import com.evsaria.android.detail.action.DetailRouter;
import com.evsaria.android.detail.action.FeedActions;
import com.evsaria.android.detail.action.FrozenCommentChecker;
import com.evsaria.android.detail.applog.DetailAppLog;
import com.evsaria.android.detail.cell.CommentHeaderProvider;
import com.evsaria.android.detail.cell.CommentCellConverter.CommentPayload;
import com.evsaria.android.detail.ui.MyCommentActivity;
import com.evsaria.android.i_detail.provider.DetailContextProvider;
import com.evsaria.android.mi.feed.repo.listener.CellPositionListener;
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.comment.Comment;
import com.evsaria.android.mi.feed.repo.bean.comment.MixComment;
import com.evsaria.android.mi.feed.repo.bean.comment.Reply;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.uikit.imagegrid.MultiImageGrid;
import com.evsaria.android.utils.CountFormatter;
import com.evsaria.android.utils.TimeFormatter;
import com.evsaria.android.utils.bundle.MapSource;
import com.evsaria.android.utils.bundle.StopWatch;
import com.evsaria.common.utility.NetworkUtils;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.common.utility.collection.CollectionUtils;
import com.evsaria.superb.dockerbase.adapter.CellViewHolder;
import com.evsaria.superb.dockerbase.context.ControllerContext;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The CellViewHolder side only stores a payload through bind; the CellPositionListener side is
 * what triggers a rebind from list position updates.
 */
public class CommentViewHolder3 extends RecyclerView.ViewHolder implements CellPositionListener, CellViewHolder<CommentPayload> {

    private Context context;
    private StopWatch viewTimer;
    private CountFormatter countFormatter;
    private UserInfo currentUser;
    private View rootView;
    private ViewGroup headerLayout;
    private TextView contentText;
    private ImageView interestingImg;
    private RelativeLayout videoLayout;
    private TextView videoTimeText;
    private SimpleDraweeView videoImg;
    private MultiImageGrid imageGrid;
    private RelativeLayout originalContentLayout;
    private SimpleDraweeView userImg;
    private TextView userNameText;
    private TextView originalContentText;
    private SimpleDraweeView originalImg;
    private ImageView originalVideoIcon;
    private TextView originalTitleText;
    private ImageView likeImg;
    private TextView likeNumText;
    private TextView commentNumText;
    private ImageView commentImg;
    private RelativeLayout imageCoverLayout;
    private TextView deletedText;
    private RelativeLayout contentLayout;
    private RelativeLayout bottomLayout;
    /**
     * Holds mixComment.getComment() for type 1 or mixComment.getReply() otherwise; listeners and
     * bindCommentCount read it, so it reflects whatever row was bound last.
     */
    private Comment comment;
    private MixComment mixComment;
    /**
     * May be null; when absent, the enter_from analytics value falls back to a fixed string or an
     * empty one.
     */
    private ControllerContext dockerContext;
    private CommentPayload itemData;
    public View headerView;
    public final StopWatch itemTimer = new StopWatch();

    /**
     * Chooses the comment's or the reply's image lists by comment type, copies them into new
     * lists, and opens the gallery at the tapped index with the grid as the anchor view.
     */
    private final MultiImageGrid.OnItemClickListener imageClickListener = new MultiImageGrid.OnItemClickListener() {
        @Override
        public void onItemClick(int index) {
            ArrayList<ImageModel> originUrls;
            ArrayList<ImageModel> thumpUrls;
            if (mixComment.getCommentType() == 1) {
                originUrls = new ArrayList<>(mixComment.getComment().getImages());
                thumpUrls = new ArrayList<>(mixComment.getComment().getThumbsImages());
            } else {
                originUrls = new ArrayList<>(mixComment.getReply().getImages());
                thumpUrls = new ArrayList<>(mixComment.getReply().getThumbsImages());
            }

            DetailRouter.openImageGallery(context, thumpUrls, originUrls, index, imageGrid, null);
        }
    };

    /**
     * Handles taps on the quoted original-content block: type 1 opens the item detail, and a reply
     * opens the detail of the item it belongs to.
     */
    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!FrozenCommentChecker.instance.interceptFrozen(context, comment)) {
                if (mixComment.getCommentType() == 1) {
                    openItemWithComment(mixComment.getId());
                } else if (comment instanceof Reply) {
                    Reply reply = (Reply) comment;
                    long itemId = reply.getItemId();
                    if (itemId > 0 && checkNetwork()) {
                        String enterFrom = getEnterFrom();
                        // Stays -1 when the reply's parent comment is missing or has status 0, so
                        // the detail screen opens without a target comment.
                        long commentId = -1;
                        if (!isReplyDeleted(reply) && reply.getComment() != null) {
                            commentId = reply.getComment().getCommentId();
                        }
                        DetailRouter.openDetail(context, itemId, commentId, enterFrom, mixComment.getRequestId());
                    }
                }
            }
        }
    };
    /**
     * itemId stays 0 unless the top-level comment exists, is not fake and carries an item.
     */
    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!FrozenCommentChecker.instance.interceptFrozen(context, comment)) {
                if (comment == null || mixComment == null) {
                    return;
                }
                long itemId = 0;
                if (mixComment.getComment() != null && !mixComment.getComment().isFake() && mixComment.getComment().getItem() != null) {
                    itemId = mixComment.getComment().getItem().getItemId();
                }
                // The two checks below are independent: the comment's video opens for type 1, and
                // the reply's video opens whenever a reply is present, which uses "0" as the
                // request id.
                if (mixComment.getCommentType() == 1 && mixComment.getComment() != null) {
                    DetailRouter.openVideo(context
                            , itemId
                            , mixComment.getComment().getCommentId()
                            , "my_comment"
                            , mixComment.getRequestId()
                            , mixComment.getComment().getVideoInfo()
                            , mixComment.getComment().getVideoDownloadInfo()
                            , mixComment.getComment().getText());
                }
                if (mixComment.getReply() != null) {
                    long commentId = mixComment.getReply().getCommentId();
                    DetailRouter.openVideo(context
                            , itemId
                            , commentId
                            , "my_comment"
                            , "0"
                            , mixComment.getReply().getVideoInfo()
                            , mixComment.getReply().getVideoDownloadInfo()
                            , mixComment.getReply().getText());
                }
            }
        }
    };
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!FrozenCommentChecker.instance.interceptFrozen(context, comment)) {
                handleLikeClick();
            }
        }
    };
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!FrozenCommentChecker.instance.interceptFrozen(context, comment)) {
                handleCommentClick();
            }
        }
    };

    /**
     * Views are looked up right away; the context is reused for resources, the count formatter and
     * every router call.
     */
    public CommentViewHolder3(View itemView, Context context) {
        super(itemView);
        this.rootView = itemView;
        this.context = context;
        bindViews(itemView);
    }

    /**
     * The inflated layout must contain each of these ids, and initComponents runs last because it
     * needs imageGrid and the context.
     */
    private void bindViews(View v) {
        headerLayout = (ViewGroup) v.findViewById(R.id.my_comment_header);
        contentText = (TextView) v.findViewById(R.id.my_comment_content_tv);
        interestingImg = (ImageView) v.findViewById(R.id.my_comment_interesting_img);
        videoLayout = (RelativeLayout) v.findViewById(R.id.my_comment_video_layout);
        videoImg = (SimpleDraweeView) v.findViewById(R.id.my_comment_video_img);
        videoTimeText = (TextView) v.findViewById(R.id.my_comment_video_time_tv);
        imageGrid = (MultiImageGrid) v.findViewById(R.id.my_comment_grid_images);
        originalContentLayout = (RelativeLayout) v.findViewById(R.id.my_comment_original_content_layout);
        userImg = (SimpleDraweeView) v.findViewById(R.id.my_comment_user_img);
        userNameText = (TextView) v.findViewById(R.id.my_comment_user_name_tv);
        originalContentText = (TextView) v.findViewById(R.id.my_comment_original_content_tv);
        originalImg = (SimpleDraweeView) v.findViewById(R.id.original_simple_img);
        originalVideoIcon = (ImageView) v.findViewById(R.id.original_video_icon_img);
        originalTitleText = (TextView) v.findViewById(R.id.original_content_title_tv);
        likeImg = (ImageView) v.findViewById(R.id.my_comment_like_img);
        likeNumText = (TextView) v.findViewById(R.id.my_comment_like_num_tv);
        commentNumText = (TextView) v.findViewById(R.id.my_comment_comment_num_tv);
        commentImg = (ImageView) v.findViewById(R.id.my_comment_comment_img);
        imageCoverLayout = (RelativeLayout) v.findViewById(R.id.my_comment_image_cover_layout);
        deletedText = (TextView) v.findViewById(R.id.content_is_delete_tv);
        contentLayout = (RelativeLayout) v.findViewById(R.id.my_comment_content_layout);
        bottomLayout = (RelativeLayout) v.findViewById(R.id.my_comment_bottom_layout);
        initComponents();
    }

    /**
     * Grid width is the full screen width minus the grid's own horizontal margins, e.g. 1080 px
     * with 16 px margins on each side gives 1048 px.
     */
    private void initComponents() {
        //给图片设置宽度
        ViewGroup.MarginLayoutParams gridLayoutParam = (ViewGroup.MarginLayoutParams) imageGrid.getLayoutParams();
        // System display metrics give the whole screen width, not the width of the parent list.
        int imageSize = Resources.getSystem().getDisplayMetrics().widthPixels - gridLayoutParam.leftMargin - gridLayoutParam.rightMargin;
        imageGrid.updateGridWidth(imageSize, (int) context.getResources().getDimension(R.dimen.comment_image_large_padding));
        viewTimer = new StopWatch();
        countFormatter = new CountFormatter(context);
        // The current user is read once here; isItemUnavailable compares against this cached
        // value.
        loadCurrentUser();
    }

    /**
     * When no UserCenterService is registered, currentUser stays null and the author check in
     * isItemUnavailable always fails.
     */
    private void loadCurrentUser() {
        UserCenterService userCenterService = ServiceLocator.getInstance().getService(UserCenterService.class);
        if (userCenterService != null) {
            currentUser = userCenterService.getCurrentUser();
        }
    }

    /**
     * Returns this so it can be chained with setDockerContext before bindData.
     */
    public CommentViewHolder3 setMixComment(MixComment mixComment) {
        this.mixComment = mixComment;
        return this;
    }

    public CommentViewHolder3 setDockerContext(ControllerContext dockerContext) {
        this.dockerContext = dockerContext;
        return this;
    }

    /**
     * Visibilities are reset first because recycled holders keep the state of the row they showed
     * before. Type 1 binds like state, then either a deleted notice or the item preview, then the
     * comment body; otherwise the same is done for the reply.
     */
    public void bindData() {
        if (mixComment == null) {
            return;
        }
        deletedText.setVisibility(View.GONE);
        imageCoverLayout.setVisibility(View.VISIBLE);
        originalTitleText.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        if (mixComment.getCommentType() == 1) {
            this.comment = mixComment.getComment();
            bindLikeState(mixComment.getComment().getHasLiked(), mixComment.getComment().getLikeCount());
            // An unavailable item still shows its author's name and avatar next to the deleted
            // notice when the item exists.
            if (isItemUnavailable()) {
                UserInfo userInfo = comment.getItem() == null ? null : comment.getItem().getAuthor();
                showDeletedState(R.string.my_comment_item_is_delete, userInfo);
            } else {
                bindItemContent();
            }
            bindComment(comment);
        } else {
            this.comment = mixComment.getReply();
            // A missing reply returns before any binding, leaving the views and listeners from the
            // previous bind in place.
            if (comment == null) {
                return;
            }
            Reply reply = (Reply) this.comment;
            bindLikeState(reply.getHasLiked(), reply.getLikeCount());
            // A reply whose parent comment is missing or has status 0 counts as deleted and shows
            // the parent author, if any.
            if (!isReplyDeleted(reply)) {
                bindReply(reply);
            } else {
                UserInfo userInfo = null;
                if (reply.getComment() != null) {
                    userInfo = reply.getComment().getUserInfo();
                }
                showDeletedState(R.string.my_comment_comment_is_delete, userInfo);
            }
            bindComment(comment);
        }
        bindClickListeners();
    }

    //将评论转换成正文的文字
    private void bindItemContent() {
        String itemContent = comment.getItem().getContent();
        // Type 1 items without an image hide the cover area, and no preview image is passed on.
        boolean hideCoverLayout = (comment.getItem().getItemType() == 1)
                && (comment.getItem().getImageModel() == null);
        if (hideCoverLayout) {
            imageCoverLayout.setVisibility(View.GONE);
        } else {
            imageCoverLayout.setVisibility(View.VISIBLE);
        }
        ImageModel imageModel = null;
        if (!hideCoverLayout) {
            imageModel = comment.getItem().getImageModel();
        }
        boolean isVideo = false;
        String originalContent = "";
        boolean originalVisible = false;
        //检查文章类型
        if (comment != null && comment.getItem() != null && comment.getItem().getItemType() == 3) {
            itemContent = getLinkTitle();
            originalContent = comment.getItem().getContent();
            originalVisible = true;
        }
        if (comment != null && comment.getItem() != null && comment.getItem().getItemType() != 3) {
            itemContent = comment.getItem().getContent();
        }
        if (StringUtils.isEmpty(itemContent) && comment.getItem().getImageModel() != null) {
            if (comment.getItem().getItemType() == 1) {
                itemContent = context.getResources().getString(R.string.my_comment_item_is_image);
            }
            if (comment.getItem().getItemType() == 2) {
                itemContent = context.getResources().getString(R.string.my_comment_item_is_video);
            }
        }
        //检查item
        if (comment.getItem() == null || comment.getItem().getAuthor() == null) {
            return;
        }
        if (comment.getItem().getItemType() == 2) {
            isVideo = true;
        }
        bindUserAndContent(comment.getItem().getAuthor().getAvatar(), comment.getItem().getAuthor().getName(), originalContent, originalVisible, itemContent, isVideo, imageModel);
    }

    /**
     * The preview here is the parent comment that was replied to, so the caller must have already
     * checked that it is present. Content type 3 uses the video cover and a video placeholder
     * text, while type 2 with thumbnails uses the first thumbnail and an image placeholder.
     */
    private void bindReply(Reply reply) {
        int type = reply.getComment().getCommentContentType();
        String content = reply.getComment().getText();
        ImageModel replyImage = null;
        boolean isVideo = false;
        // Type 1 parents without thumbnails hide the cover area.
        if (type == 1 && CollectionUtils.isEmpty(reply.getComment().getThumbsImages())) {
            imageCoverLayout.setVisibility(View.GONE);
        } else {
            imageCoverLayout.setVisibility(View.VISIBLE);
        }
        if (type == 3) {
            isVideo = true;
            if (StringUtils.isEmpty(content)) {
                content = context.getResources().getString(R.string.my_comment_is_video);
            }
            replyImage = reply.getComment().getVideoCover();
        }
        if (type == 2 && !CollectionUtils.isEmpty(reply.getComment().getThumbsImages())) {
            content = StringUtils.isEmpty(content) ? context.getResources().getString(R.string.my_comment_is_image) : content;
            replyImage = reply.getComment().getThumbsImages().get(0);
        }
        bindUserAndContent(reply.getComment().getUserInfo().getAvatar(), reply.getComment().getUserInfo().getName(), "", false, content, isVideo, replyImage);
    }

    /**
     * A liked row always shows the formatted count in the selected color, even at zero. An unliked
     * row shows the like label instead of the number when the count is 0, e.g. 0 gives the
     * my_comment_digg string and 12 gives the formatter's output.
     */
    public void bindLikeState(boolean likeState, long num) {
        if (likeState) {
            likeImg.setSelected(true);
            likeNumText.setTextColor(context.getResources().getColor(R.color.base_selected_text_color));
            likeNumText.setText(countFormatter.formatCount(num));
        } else {
            likeImg.setSelected(false);
            likeNumText.setTextColor(context.getResources().getColor(R.color.detail_bottom_text));
            String likeNum = (num == 0 ? context.getResources().getString(R.string.my_comment_digg) : countFormatter.formatCount(num));
            likeNumText.setText(likeNum);
        }
    }

    /**
     * Falls back from web title to description to a generic web placeholder, and returns an empty
     * string when the item has no link or web link.
     */
    private String getLinkTitle() {
        String content = "";
        if (comment.getItem().getLink() != null && comment.getItem().getLink().getWebLink() != null) {
            content = comment.getItem().getLink().getWebLink().getWebTitle();
            if (StringUtils.isEmpty(content)) {
                content = comment.getItem().getLink().getWebLink().getDescription();
            }
            if (StringUtils.isEmpty(content)) {
                content = context.getString(R.string.my_comment_item_is_web);
            }
        }
        return content;
    }

    /**
     * 显示被和谐状态
     */
    private void showDeletedState(int reason, UserInfo userInfo) {
        deletedText.setVisibility(View.VISIBLE);
        imageCoverLayout.setVisibility(View.GONE);
        interestingImg.setVisibility(View.GONE);
        deletedText.setText(reason);
        bottomLayout.setVisibility(View.GONE);
        if (userInfo == null) {
            userNameText.setText("");
            return;
        }
        userNameText.setText(userInfo.getName());
        if (userInfo.getAvatar() != null) {
            FrescoHelper.display(userImg, userInfo.getAvatar().toImageInfo());
        } else {
            userImg.setImageResource(R.drawable.ic_image_loading_round);
        }
    }

    /**
     * Shows an avatar or a loading placeholder, the author name and an ellipsized main title. The
     * secondary text is shown only when originalVisible is true and the text is non-empty.
     */
    private void bindUserAndContent(ImageModel userImgUrl, String userName, String originalTitle, boolean originalVisible, String content, boolean isVideo, ImageModel originImgUrl) {
        if (userImgUrl != null) {
            FrescoHelper.display(userImg, userImgUrl.toImageInfo());
        } else {
            userImg.setImageResource(R.drawable.ic_image_loading_round);
        }
        userNameText.setText(userName);
        if (originalVisible) {
            originalContentText.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(originalTitle)) {
                originalContentText.setVisibility(View.GONE);
            } else {
                originalContentText.setText(ellipsizeText(originalTitle));
            }
        } else {
            originalContentText.setVisibility(View.GONE);
        }
        // The title line is always made visible here; bindData hides it again before each rebind.
        originalTitleText.setVisibility(View.VISIBLE);
        originalTitleText.setText(ellipsizeText(content));
        if (isVideo) {
            originalVideoIcon.setVisibility(View.VISIBLE);
        } else {
            originalVideoIcon.setVisibility(View.GONE);
        }
        // With no preview image, the previous image is cleared and the method returns.
        if (originImgUrl == null) {
            originalImg.setController(null);
            return;
        }
        // Fresco's radius order is top-left, top-right, bottom-right, bottom-left, so only the
        // right-hand corners are rounded, with a radius of 7.
        RoundingParams params = new RoundingParams();
        float radius = 7;
        params.setCornersRadii(0, radius, radius, 0);
        // A new hierarchy is built on each bind, carrying only the rounding settings.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
        GenericDraweeHierarchy hierarchy = builder.build();
        hierarchy.setRoundingParams(params);
        originalImg.setHierarchy(hierarchy);
        FrescoHelper.display(originalImg, originImgUrl.toImageInfo());
    }

    /**
     * Binds the user's own text, the image grid, the video block, the highlight badge and the
     * reply count. Each part is shown or hidden independently of the others.
     */
    private void bindComment(Comment comment) {
        if (!StringUtils.isEmpty(comment.getText())) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(comment.getText());
        } else {
            contentText.setVisibility(View.GONE);
        }
        if (!CollectionUtils.isEmpty(comment.getImages())) {
            imageGrid.setVisibility(View.VISIBLE);
            // Thumbnails feed the grid cells and full-size images feed the viewer; the trailing
            // numbers are passed through unchanged as grid settings.
            imageGrid.setImages(ImageModel.transformImageInfoList(comment.getThumbsImages())
                    , ImageModel.transformImageInfoList(comment.getImages())
                    , null
                    , 1
                    , 1
                    , 2);
            imageGrid.setMultiImageItemOnClickListener(imageClickListener);
        } else {
            imageGrid.setVisibility(View.GONE);
        }
        if (comment.getCommentContentType() == 3 && comment.getVideoInfo() != null) {
            videoLayout.setVisibility(View.VISIBLE);
            FrescoHelper.display(videoImg, comment.getVideoInfo().getCoverImage().toImageInfo());
            // Duration is in seconds and is converted to milliseconds, e.g. 12.5 s becomes 12500
            // before formatting; the cast drops any fraction of a millisecond.
            videoTimeText.setText(TimeFormatter.formatDuration((int) (comment.getVideoInfo().getDuration() * 1000.0)));
        } else {
            videoLayout.setVisibility(View.GONE);
        }

        // Status 5 is the same value that makes handleLikeClick log the comment as "god".
        if (comment.getCommentStatus() == 5) {
            interestingImg.setVisibility(View.VISIBLE);
        } else {
            interestingImg.setVisibility(View.GONE);
        }
        bindCommentCount();
    }

    /**
     * Reply rows show a fixed label and mark the reply icon not clickable. Comment rows show the
     * label when there are no replies, or the formatted reply count otherwise.
     */
    public void bindCommentCount() {
        if (comment instanceof Reply) {
            commentImg.setClickable(false);
            commentNumText.setText(R.string.detail_comment);
        } else {
            long num = comment.getReplyCount();
            if (num == 0) {
                commentNumText.setText(R.string.detail_comment);
            } else {
                commentNumText.setText(countFormatter.formatCount(num));
            }
            commentImg.setClickable(true);
        }
    }

    /**
     * The bottom bar, content area and reply icon and count go to the reply handler; the original
     * block goes to the item handler; the video block goes to video; the like icon and count go to
     * like.
     */
    private void bindClickListeners() {
        bottomLayout.setOnClickListener(commentClickListener);
        contentLayout.setOnClickListener(commentClickListener);
        originalContentLayout.setOnClickListener(contentClickListener);
        videoLayout.setOnClickListener(videoClickListener);
        likeImg.setOnClickListener(likeClickListener);
        likeNumText.setOnClickListener(likeClickListener);
        commentImg.setOnClickListener(commentClickListener);
        commentNumText.setOnClickListener(commentClickListener);
    }

    /**
     * Only applies to Reply rows. A parent that is missing or has status 0 shows the deleted
     * toast. The network must be up and the reply id positive.
     */
    private void openReply() {
        if (comment == null || !(comment instanceof Reply)) {
            return;
        }
        Reply reply = (Reply) comment;
        if (reply.getComment() == null || reply.getComment().getCommentStatus() == 0) {
            ToastUtils.showText(context, context.getResources().getString(R.string.my_comment_comment_is_delete));
            return;
        }
        if (!checkNetwork()) {
            return;
        }
        long replyId = reply.getIdentityId();
        if (replyId <= 0) {
            return;
        }
        // Unlike getEnterFrom, a missing docker context always yields "my_comment" here, whatever
        // the hosting activity is.
        String enterFrom = "";
        if (dockerContext != null) {
            DetailContextProvider detailContextProvider = dockerContext.getController(DetailContextProvider.class);
            if (detailContextProvider != null) {
                MapSource eventSource = detailContextProvider.getDetailContext();
                if (eventSource != null) {
                    Map eventMap = eventSource.toMap();
                    if (eventMap != null && eventMap.containsKey("enter_from")) {
                        enterFrom = eventMap.get("enter_from").toString();
                    }
                }
            }
        } else {
            enterFrom = "my_comment";
        }

        // The reply's count is copied onto the parent comment before it is handed to the
        // comment-detail screen.
        Comment main = reply.getComment();
        if (main != null) {
            main.setReplyCount(reply.getReplyCount());
        }
        // Nothing opens when the context is not a FragmentActivity.
        if (context instanceof FragmentActivity) {
            DetailRouter.openCommentDetail((FragmentActivity) context, reply.getComment(), replyId, enterFrom);
        }

    }

    /**
     * Top-level comments open their item detail focused on this comment id; replies open the
     * comment-detail screen.
     */
    private void handleCommentClick() {
        if (mixComment.getCommentType() == 1) {
            openItemWithComment(mixComment.getId());
        } else {
            openReply();
        }
    }

    /**
     * The current liked flag picks the action: already liked logs a cancel and calls
     * performThirdAction, otherwise it logs a like and calls performSecondAction, passing the
     * comment type, identity id and item id. The like views themselves are not changed here.
     */
    private void handleLikeClick() {
        if (comment == null) {
            return;
        }
        String commentType;
        if (comment.getCommentStatus() == 5) {
            commentType = "god";
        } else {
            commentType = "normal";
        }
        String enterFrom = getEnterFrom();
        long identityId = comment.getIdentityId();
        long groupId = comment.getItemId();
        if (comment.getHasLiked()) {
            //取消赞操作
            DetailAppLog.logCommentDiggCancel(commentType, enterFrom);
            FeedActions.INSTANCE.performThirdAction(mixComment.getCommentType(), identityId, groupId);
        } else {
            //赞操作
            DetailAppLog.logCommentDigg(commentType, enterFrom);
            FeedActions.INSTANCE.performSecondAction(mixComment.getCommentType(), identityId, groupId);
        }
    }

    /**
     * With a docker context, returns the "enter_from" value from the detail context map, or ""
     * when any link is missing. Without one, returns "my_comment" only inside MyCommentActivity,
     * and "" otherwise.
     */
    private String getEnterFrom() {
        String enterFrom = "";
        if (dockerContext != null) {
            DetailContextProvider detailContextProvider = dockerContext.getController(DetailContextProvider.class);
            if (detailContextProvider != null) {
                MapSource eventSource = detailContextProvider.getDetailContext();
                if (eventSource != null) {
                    Map eventMap = eventSource.toMap();
                    if (eventMap != null && eventMap.containsKey("enter_from")) {
                        enterFrom = eventMap.get("enter_from").toString();
                    }
                }
            }
        } else {
            if (context instanceof MyCommentActivity) {
                enterFrom = "my_comment";
            }
        }
        return enterFrom;
    }

    /**
     * A null item counts as unavailable. Status 2 or 3 is always unavailable. Status 1 is
     * unavailable unless the current user authored the item, e.g. author id 42 with current user
     * 42 stays available. Any other status is available.
     */
    private boolean isItemUnavailable() {
        boolean unavailable = true;
        if (comment.getItem() != null) {
            //是否是私信和内涵，直接判断是否被删
            if (comment.getItem().getItemStatus() == 2 || comment.getItem().getItemStatus() == 3) {
                unavailable = true;
            } else {
                //其它情况，被删对自己和非自己不一样
                boolean isMySelf = ((currentUser != null) && (comment.getItem().getAuthor() != null) && (currentUser.getId() == comment.getItem().getAuthor().getId()));
                unavailable = (comment.getItem().getItemStatus() == 1) && (!isMySelf);
            }
        }
        return unavailable;
    }

    /**
     * Shared by bindData and both click paths, so a reply counts as deleted when its parent
     * comment is null or has status 0.
     */
    private boolean isReplyDeleted(Reply reply) {
        return (reply.getComment() == null || (reply.getComment().getCommentStatus() == 0));
    }

    /**
     * Shows the item-deleted toast instead of navigating when the item is unavailable or the row
     * is not type 1; the network check runs only for a positive item id.
     */
    private void openItemWithComment(long commentId) {
        if (!isItemUnavailable() && mixComment.getCommentType() == 1) {
            long itemId = comment.getItem().getItemId();
            if (itemId > 0 && checkNetwork()) {
                String enterFrom = getEnterFrom();
                DetailRouter.openDetail(context, itemId, commentId, enterFrom, mixComment.getRequestId());
            }
        } else {
            ToastUtils.showResourceDefault(context, R.string.my_comment_item_is_delete);
        }
    }

    /**
     * Only stores the payload; views are filled by bindData, not here.
     */
    @Override
    public void bind(CommentPayload data) {
        itemData = data;
    }

    public CommentPayload getItemData() {
        return itemData;
    }

    @Override
    public int getViewType2() {
        return 10000;
    }

    /**
     * Cleans the text first, then cuts at 35 characters. Any cleaned text of 35 characters or more
     * becomes its first 35 plus "...", e.g. 40 characters give a 38-character result, and exactly
     * 35 also gains the dots.
     */
    private String ellipsizeText(String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }

        String cleanedText = cleanText(text);
        if (cleanedText.length() >= 35) {
            return new StringBuilder(cleanedText.substring(0, 35)).append("...").toString();
        } else {
            return cleanedText;
        }
    }

    /**
     * Tabs and line breaks are removed without a space in their place, so words split across lines
     * run together, and the result is then trimmed.
     */
    public String cleanText(String text) {
        Pattern p = Pattern.compile("\t|\r|\n");
        Matcher m = p.matcher(text);
        return m.replaceAll("").trim();
    }

    public View getItemView()
    {
        return rootView;
    }

    /**
     * Inflates the provider's cell into the header container and routes its taps to the reply
     * handler. Each call appends another view, and headerView keeps only the latest one.
     */
    public void addHeaderView(CommentHeaderProvider provider) {
        headerView = provider.createCellView(LayoutInflater.from(context), (ViewGroup) getItemView().findViewById(R.id.my_comment_header));
        headerLayout.addView(headerView);
        headerView.setOnClickListener(commentClickListener);
    }

    /**
     * Pairs with getTimerDuration: start here, then stop there to read the elapsed value.
     */
    public void resetTimer() {
        viewTimer.start();
    }

    public long getTimerDuration() {
        return viewTimer.stop();
    }

    public MixComment getMixComment() {
        return mixComment;
    }

    /**
     * Shows the no-connection toast and returns false when the network is down, so callers simply
     * return.
     */
    private boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showResourceDefault(context, R.string.error_no_connections);
            return false;
        }
        return true;
    }

    /**
     * Rebinds only when at least one of the flag bits 0x400, 0x200 or 0x800 is set in position,
     * e.g. 0x600 rebinds and 5 does not. The cell's MixComment replaces the one set earlier.
     */
    @Override
    public void onCellPosition(AbsFeedCell cell, int position) {
        if ((position & 0x400) == 1024 ||
                (position & 0x200) == 512 ||
                (position & 0x800) == 2048) {
            this.mixComment = cell.getMixComment();
            bindData();
        }
    }
}
