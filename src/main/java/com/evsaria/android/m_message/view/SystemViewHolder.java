/*
 * Binds the single system-message entry row: the latest text, or a fallback prompt when it is
 * empty, is placed in the message resource, styled bold, strong-coloured and ellipsized, and
 * followed by the time. The avatar is shown or cleared, and tapping opens SysMessageActivity,
 * marks the item read and hides the unread dot at once. Each bind rewires the click listener and
 * unread state, since the view is reused.
 */
package com.evsaria.android.m_message.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsaria.android.m_message.R;
import com.evsaria.android.m_message.SysMessageActivity;
import com.evsaria.android.m_message.data.BaseModel;
import com.evsaria.android.m_message.data.SystemItem;
import com.evsaria.android.m_message.text.MessageTextUtils;
import com.evsaria.android.m_message.widget.EllipsisSpan;
import com.evsaria.android.uikit.image.FrescoHelper;

/**
 * Entry item that opens the system message list.
 */
public class SystemViewHolder extends BaseMessageViewHolder {
    private final Context context;
    private final TextView contentView;
    private final SimpleDraweeView iconView;
    private final View unreadView;

    @Override
    public void bind(BaseModel entity) {
        // The entity must be a SystemItem; any other model fails this cast.
        bindSystemMessage((SystemItem) entity);
    }

    public SystemViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.message_item_system, parent, false));
        this.context = context;
        contentView = (TextView) itemView.findViewById(R.id.txt_content);
        iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon_sys);
        unreadView = itemView.findViewById(R.id.v_unread);
    }

    public void bindSystemMessage(final SystemItem item) {
        Resources res = context.getResources();
        // An empty or null text is replaced by the click-to-watch prompt before formatting.
        String text = context.getString(R.string.message_system_message, TextUtils.isEmpty(item.text) ? context.getString(R.string.message_click_to_watch_poster) : item.text);
        SpannableString spannable = new SpannableString(text);
        // The colour, bold and ellipsis spans each cover the whole formatted string, and they are
        // set before the time text is appended.
        spannable.setSpan(new ForegroundColorSpan(res.getColor(R.color.strong_text)), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new EllipsisSpan(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView.setText(MessageTextUtils.appendTimeText(context, item.timestamp, spannable));

        if (item.avatar != null) {
            FrescoHelper.display(iconView, item.avatar.toImageInfo());
        } else {
            // Clearing the image stops a reused row from keeping the previous icon.
            iconView.setImageURI((Uri) null);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, SysMessageActivity.class));
                // The read flag is written on the item itself, so later binds of the same item
                // keep the dot hidden.
                item.isRead = true;
                unreadView.setVisibility(View.GONE);
            }
        });
        unreadView.setVisibility(item.isRead ? View.GONE : View.VISIBLE);
    }
}
