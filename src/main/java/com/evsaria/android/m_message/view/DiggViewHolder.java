/*
 * Adapts a DiggItem, a like on the user's own published item, to the shared like row. The
 * overrides cast the base model, so any other model type throws ClassCastException. The preview
 * comes from the item, and the placeholder keeps the text it has in the layout because this
 * constructor does not change it. A tap checks the network and opens the item's detail with only
 * the log arguments.
 */
package com.evsaria.android.m_message.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.i_detail.DetailBundleBuilder;
import com.evsaria.android.i_detail.DetailService;
import com.evsaria.android.m_message.R;
import com.evsaria.android.m_message.data.BaseModel;
import com.evsaria.android.m_message.data.DiggItem;
import com.evsaria.android.m_message.text.MessageTextUtils;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.common.utility.NetworkUtils;

import java.util.List;

public class DiggViewHolder extends DiggVH {
    @Override
    View.OnClickListener getClickListener(BaseModel model) {
        return buildClickListener((DiggItem) model);
    }

    @Override
    CharSequence getTitleText(BaseModel model) {
        return buildTimeText((DiggItem) model);
    }

    @Override
    boolean isVideo(BaseModel model) {
        return isItemVideo((DiggItem) model);
    }
    @Override
    boolean isOffline(BaseModel model) {
        return isItemOffline((DiggItem) model);
    }

    @Override
    ImageModel getPreviewCover(BaseModel model) {
        return getItemCover((DiggItem) model);
    }

    @Override
    CharSequence getPreviewText(BaseModel model) {
        return getItemText((DiggItem) model);
    }

    @Override
    List getUserList(BaseModel model) {
        return getFromUsers((DiggItem) model);
    }

    public DiggViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    List<UserInfo> getFromUsers(DiggItem model) {
        return model.from;
    }

    CharSequence getItemText(DiggItem model) {
        // Null without an item, which leaves the text preview empty.
        return model.item != null ? model.item.content : null;
    }

    ImageModel getItemCover(DiggItem model) {
        return model.item != null ? model.item.cover : null;
    }

    boolean isItemOffline(DiggItem model) {
        // Only item status values 3 and 2 show the placeholder; a missing item is not offline and
        // simply leaves the preview blank.
        return model.item != null
                && (model.item.status == 3 || model.item.status == 2);
    }

    boolean isItemVideo(DiggItem model) {
        // item_type 2 marks the item as video, which puts the play icon over the cover.
        return model.item != null && model.item.item_type == 2;
    }

    CharSequence buildTimeText(DiggItem model) {
        // The liker span with the "your publish" string comes first, then the time for the
        // timestamp.
        return MessageTextUtils.appendTimeText(context, model.timestamp,
                MessageTextUtils.buildUsersSpan(context, model.from, model.count, R.string.message_digg_your_publish));
    }

    View.OnClickListener buildClickListener(final DiggItem model) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showResourceDefault(context, R.string.error_no_connections);
                    return;
                }
                // Nothing opens without an item or without a registered DetailService.
                if (model.item != null) {
                    DetailService detailService = ServiceLocator.getInstance().getService(DetailService.class);
                    if (detailService != null) {
                        // Unlike a comment row, the bundle carries no comment id, so the detail
                        // opens on the item alone.
                        DetailBundleBuilder builder = DetailBundleBuilder.obtain();
                        builder.setLogInfo(getBaseArguments());
                        Bundle bundle = builder.getBundle();
                        detailService.openDetailWithBundle(context, model.item.item_id, bundle);
                    }
                }
            }
        };
    }
}
