/*
 * Decides whether a feed cell must ignore taps and long presses, and shows a toast explaining why.
 * All three public checks return the canShowCell result, where true means touch is blocked.
 */
package com.evsaria.superb.feedui.util;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell;
import com.evsaria.android.mi.feed.repo.bean.cell.FeedItem;
import com.evsaria.android.mi.feed.repo.bean.cell.ItemFeedCell;
import com.evsaria.android.uikit.base.ToastUtils;
import com.evsaria.superb.feedui.R;
import com.evsaria.superb.i_feedui.callback.FeedCellFilter;

/**
 * 功能：禁止点击与长按的Cell类
 */
public final class ForbidTouchHandler implements FeedCellFilter {

    public static final ForbidTouchHandler INSTANCE = new ForbidTouchHandler();

    private ForbidTouchHandler() {
    }

    public boolean isTouchForbidden(Context context, AbsFeedCell cell) {
        return canShowCell(context, cell);
    }

    public boolean shouldForbidTouch(Context context, AbsFeedCell cell) {
        return canShowCell(context, cell);
    }

    /**
     * Only an ItemFeedCell with a FeedItem is judged; anything else returns false. For feed state
     * 0 or 2, touch is blocked only when status is 4, with the item's frozen toast if it has one.
     * Any other state is blocked with the generic resource toast. For example, state 1 shows the
     * generic toast and returns true, while state 2 with status 3 returns false. A null context
     * skips the toast but not the result.
     */
    @Override
    public boolean canShowCell(Context context, AbsFeedCell cell) {
        FeedItem feedItem = null;
        if (cell instanceof ItemFeedCell) {
            feedItem = ((ItemFeedCell) cell).getFeedItem();
        }
        if (feedItem != null) {
            if (feedItem.getFeedState() == 0 || feedItem.getFeedState() == 2) {
                if (feedItem.getStatus() == 4) {
                    if (context != null && !TextUtils.isEmpty(feedItem.getFrozenToast())) {
                        ToastUtils.showText(context, feedItem.getFrozenToast());
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                if (context != null) {
                    ToastUtils.showResourceDefault(context, R.string.feedui_fake_forbid_touch);
                }
                return true;
            }
        }
        return false;
    }
}
