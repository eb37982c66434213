/*
 * Binds one like-notification row from the message_item_digg layout, and leaves every lookup to
 * abstract accessors that subclasses answer. The constructor finds the views once. bind then sets
 * the title with its link spans, the first user's avatar and one preview, and wires taps to the
 * subclass listener or the user's profile. Each branch resets visibility, image or listener, so a
 * reused row keeps nothing from its previous model.
 */
package com.evsaria.android.m_message.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.m_message.R;
import com.evsaria.android.m_message.data.BaseModel;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.uikit.image.FrescoHelper;
import com.evsaria.router.Router;

import java.util.List;

public abstract class DiggVH<T extends BaseModel> extends BaseMessageViewHolder<T> {
    protected final Context context;
    private final SimpleDraweeView avatarView;
    private final TextView titleView;
    private final SimpleDraweeView previewImage;
    private final TextView previewText;
    /**
     * Protected so subclasses can set the placeholder text; bind only toggles its visibility.
     */
    protected final TextView previewObsoleteView;
    private final View playIcon;

    public DiggVH(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.message_item_digg, parent, false));
        this.context = context;
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_portrait);
        titleView = (TextView) itemView.findViewById(R.id.txt_title);
        previewImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_item_preview);
        previewText = (TextView) itemView.findViewById(R.id.txt_item_preview);
        previewObsoleteView = (TextView) itemView.findViewById(R.id.txt_item_preview_obsolete);
        playIcon = itemView.findViewById(R.id.iv_icon_preview_video_play);
    }

    @Override
    public void bind(final T model) {
        // The subclass listener is fetched once for the row and fetched again on every title tap
        // that misses a link.
        itemView.setOnClickListener(getClickListener(model));
        titleView.setText(getTitleText(model));
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LinkMovementMethod leaves a selection around a tapped span, so the row listener
                // runs only when both selection ends are negative.
                if (titleView.getSelectionStart() < 0 && titleView.getSelectionEnd() < 0) {
                    getClickListener(model).onClick(v);
                }
            }
        });
        List<UserInfo> list = getUserList(model);
        // Only the first user supplies the avatar and the avatar's profile link. A null or empty
        // list clears the avatar and its click target.
        if (list != null && list.size() > 0) {
            final UserInfo info = list.get(0);
            // A first user without an avatar still gets a profile click target, with the image
            // cleared.
            if (info.getAvatar() != null) {
                FrescoHelper.display(avatarView, info.getAvatar().toImageInfo());
            } else {
                avatarView.setImageURI((Uri) null);
            }
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.buildRoute(context, info.getProfileSchema()).open();
                }
            });
        } else {
            avatarView.setImageURI((Uri) null);
            avatarView.setOnClickListener(null);
        }


        // All preview views start INVISIBLE, not GONE, so the slot keeps its space when nothing is
        // shown.
        previewText.setVisibility(View.INVISIBLE);
        previewImage.setVisibility(View.INVISIBLE);
        previewObsoleteView.setVisibility(View.INVISIBLE);
        playIcon.setVisibility(View.INVISIBLE);
        ImageModel model1 = getPreviewCover(model);
        CharSequence content = getPreviewText(model);
        // At most one preview is shown, in priority order: placeholder when offline, then cover
        // (with the play icon for video), then non-empty text, otherwise nothing.
        if (isOffline(model)) {
            previewObsoleteView.setVisibility(View.VISIBLE);
        } else if (model1 != null) {
            FrescoHelper.display(previewImage, model1.toImageInfo());
            previewImage.setVisibility(View.VISIBLE);
            playIcon.setVisibility(isVideo(model) ? View.VISIBLE : View.INVISIBLE);
        } else if (!TextUtils.isEmpty(content)) {
            previewText.setText(content);
            previewText.setVisibility(View.VISIBLE);
        }
    }

    abstract View.OnClickListener getClickListener(T model);

    abstract CharSequence getTitleText(T model);

    abstract boolean isVideo(T model);

    abstract boolean isOffline(T model);

    abstract ImageModel getPreviewCover(T model);

    abstract CharSequence getPreviewText(T model);

    abstract List<UserInfo> getUserList(T model);
}
