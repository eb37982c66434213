/*
 * Binds one comment or reply notification row from the message_item_comment layout, and leaves
 * every data lookup to abstract accessors that subclasses answer for their own model type. The
 * constructor looks up the row's child views once. bind then fills the title, the avatar, the
 * right-hand preview and the comment body from those accessors. It also installs click handlers
 * that open a profile, the image gallery, the video player or the subclass's own row listener.
 * Because holders are reused, every branch of bind sets each view's visibility, image or listener
 * again, so nothing from a previously bound row carries over.
 */
package com.evsaria.android.m_message.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.image.ImageInfo;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.model.VideoModel;
import com.evsaria.android.m_message.R;
import com.evsaria.android.m_message.data.BaseModel;
import com.evsaria.android.m_message.data.ItemInfo;
import com.evsaria.android.m_message.text.MessageTextUtils;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.android.uikit.widget.MultiImageView;
import com.evsaria.router.Router;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class CommentReplyVH<T extends BaseModel> extends BaseMessageViewHolder<T> {
    protected final Context context;
    private final TextView contentView;
    private final TextView titleView;
    private final SimpleDraweeView portraitView;
    private final SimpleDraweeView previewImage;
    private final TextView previewText;
    private final MultiImageView imagesView;
    private final TextView deleteView;
    /**
     * Protected, so subclasses can reach it; bind only toggles its visibility and never sets its
     * text.
     */
    protected final TextView previewObsoleteView;
    private final SimpleDraweeView coverView;
    private final View videoCoverLayout;
    private final TextView durationView;
    private final View playIcon;

    CommentReplyVH(Context context, ViewGroup parent) {
        // The layout is inflated against the parent without attaching to it (false), which lets
        // the hosting list add the row itself.
        super(LayoutInflater.from(context).inflate(R.layout.message_item_comment, parent, false));
        this.context = context;
        contentView = (TextView) itemView.findViewById(R.id.txt_content);
        titleView = (TextView) itemView.findViewById(R.id.txt_title);
        portraitView = (SimpleDraweeView) itemView.findViewById(R.id.iv_portrait);
        previewImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_item_preview);
        previewText = (TextView) itemView.findViewById(R.id.txt_item_preview);
        imagesView = (MultiImageView) itemView.findViewById(R.id.multi_images);
        deleteView = (TextView) itemView.findViewById(R.id.txt_delete);
        previewObsoleteView = (TextView) itemView.findViewById(R.id.txt_item_preview_obsolete);
        coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_video_cover);
        videoCoverLayout = itemView.findViewById(R.id.layout_video_cover);
        durationView = (TextView) itemView.findViewById(R.id.txt_video_duration);
        playIcon = itemView.findViewById(R.id.iv_icon_preview_video_play);

    }

    @Override
    public void bind(final T item) {
        context.getResources();

        // The whole row, the title and the image grid all share the same subclass listener, so
        // getClickListener must not return null.
        itemView.setOnClickListener(getClickListener(item));
        titleView.setText(getTitle(item));
        // LinkMovementMethod makes the clickable spans inside the title work, such as a user name
        // built by the subclass.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that lands on a link span leaves a selection around that span, so the row
                // listener runs only when both selection ends are negative, that is, when the tap
                // hit plain text.
                if (titleView.getSelectionStart() < 0 && titleView.getSelectionEnd() < 0) {
                    getClickListener(item).onClick(v);
                }
            }
        });
        final UserInfo info = getUserInfo(item);
        // The avatar and its profile link need both a user and an avatar; otherwise the image is
        // cleared and the listener removed, so a reused row cannot open the previous user's
        // profile.
        if (info != null && info.getAvatar() != null) {
            FrescoHelper.display(portraitView, info.getAvatar().toImageInfo());
            portraitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.buildRoute(context, info.getProfileSchema()).open();
                }
            });
        } else {
            portraitView.setImageURI((Uri) null);
            portraitView.setOnClickListener(null);
        }


        // All four preview views start INVISIBLE rather than GONE, so the preview slot keeps its
        // space even when nothing is shown in it.
        previewText.setVisibility(View.INVISIBLE);
        previewImage.setVisibility(View.INVISIBLE);
        previewObsoleteView.setVisibility(View.INVISIBLE);
        playIcon.setVisibility(View.INVISIBLE);
        final ImageModel model = getItemCover(item);
        CharSequence content = getItemContent(item);
        // The preview shows at most one thing, in priority order: offline placeholder, then cover
        // image, then text. An offline item that has a cover shows only the placeholder, and an
        // item with no cover and empty text leaves the slot blank.
        if (isItemOffline(item)) {
            previewObsoleteView.setVisibility(View.VISIBLE);
        } else if (model != null) {
            FrescoHelper.display(previewImage, model.toImageInfo());
            previewImage.setVisibility(View.VISIBLE);
            // The play icon appears only over a cover image, never over a text preview.
            playIcon.setVisibility(isItemVideo(item) ? View.VISIBLE : View.INVISIBLE);
        } else if (!TextUtils.isEmpty(content)) {
            previewText.setText(content);
            previewText.setVisibility(View.VISIBLE);
        }

        // A deleted comment shows only the delete label; its text, images and video are hidden
        // even if the model still carries them.
        if (isDeleted(item)) {
            deleteView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            imagesView.setVisibility(View.GONE);
            videoCoverLayout.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.GONE);
            CharSequence sequence = getCommentText(item);
            // Null or empty comment text hides the body view instead of showing an empty line.
            if (!TextUtils.isEmpty(sequence)) {
                contentView.setText(sequence);
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }

            final ItemInfo itemInfo = getItem(item);
            final List<ImageModel> images = getImages(item);
            if (images != null && images.size() > 0) {
                final Bundle bundle = new Bundle();
                // The gallery log bundle falls back to the item id -1 when the comment has no item
                // info.
                bundle.putString("item_id", String.valueOf(itemInfo != null ?  itemInfo.item_id : -1L));
                bundle.putString("enter_from", "message");
                bundle.putString("source", "message");
                List<ImageInfo> infos = ImageModel.transformImageInfoList(images);
                imagesView.setImages(infos, infos);
                imagesView.setItemCountPerColLookup(new MultiImageView.ItemCountLookup() {
                    @Override
                    public int getItemCountPerCol(int totalRow, int rowIndex) {
                        // Returns 2 when totalRow is 4 and 3 in every other case, whatever
                        // rowIndex is.
                        return totalRow == 4 ? 2 : 3;
                    }
                });
                imagesView.setOnItemViewClickListener(new MultiImageView.OnItemViewClickListener() {
                    @Override
                    public void onItemClick(MultiImageView.ImageViewHolder holder) {
                        // The gallery gets a copy of the image list, the on-screen rectangles of
                        // the grid's children, the tapped position and the log bundle built above.
                        Router.buildRoute(context, "//image/gallery")
                                .withParam("images", new ArrayList<>(images))
                                .withParam("thumb_rects", new ArrayList(MessageTextUtils.getChildRects(imagesView)))
                                .withParam("position", holder.getAdapterPosition())
                                .withParam("__bundle_app_log_key_", bundle)
                                .open();
                    }
                });
                // A click on the grid view itself goes to the same row listener as the rest of the
                // row.
                imagesView.setOnClickListener(getClickListener(item));
                imagesView.setVisibility(View.VISIBLE);
            } else {
                imagesView.setVisibility(View.GONE);
            }

            final VideoModel video = getVideo(item);
            if (video != null) {
                videoCoverLayout.setVisibility(View.VISIBLE);
                ImageModel image = video.getCoverImage();
                if (image != null) {
                    FrescoHelper.display(coverView, image.toImageInfo());
                } else {
                    // Without a cover image the video frame is cleared, but the layout stays
                    // visible and still opens the player.
                    coverView.setImageURI((Uri) null);
                }
                coverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item id falls back to -1 here too, and the comment id and count come
                        // from the subclass accessors at tap time.
                        Router.buildRoute(context, "//video/play")
                                .withParam("bundle_FROM", 300)
                                .withParam("bundle_video", video)
                                .withParam("bundle_item_id", itemInfo != null ? itemInfo.item_id : -1L)
                                .withParam("bundle_comment_id", getCommentId(item))
                                .withParam("bundle_comment_num_detail", getCommentCount(item))
                                .open();
                    }
                });
                // 显示视频时长
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
                // Formatting in UTC makes the Date built from the duration read as elapsed time,
                // with no local zone offset added to it.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The cast comes before the multiplication by 1000, so the millisecond value is
                // computed in long arithmetic; for example, a duration of 125 seconds becomes
                // 125000 ms and prints as 02:05.
                durationView.setText(sdf.format(new Date((long)video.getDuration() * 1000)));
            } else {
                videoCoverLayout.setVisibility(View.GONE);
            }
        }


    }

    /**
     * bind tolerates null from the user, item, cover, images and video accessors and null or empty
     * text from the text ones.
     */
    abstract long getCommentId(T model);
    abstract UserInfo getUserInfo(T model);
    abstract CharSequence getCommentText(T model);
    abstract ItemInfo getItem(T model);
    abstract CharSequence getItemContent(T model);
    abstract ImageModel getItemCover(T model);
    abstract boolean isItemOffline(T model);
    abstract boolean isItemVideo(T model);
    abstract CharSequence getTitle(T model);
    abstract List<ImageModel> getImages(T model);
    abstract VideoModel getVideo(T model);
    abstract boolean isDeleted(T model);
    abstract long getCommentCount(T model);
    abstract View.OnClickListener getClickListener(T model);
}
