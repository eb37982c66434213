/*
 * Shows the users a given user follows. It fills the generic follow list with FollowingUserAdapter
 * rows and takes each page's users, has-more flag and refresh and load-more cursors from a
 * FollowListInfo.
 */
package com.evsaria.android.module.profile.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evsaria.android.mi.usercenter.model.CursorInfo;
import com.evsaria.android.mi.usercenter.model.FollowListInfo;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.module.profile.R;
import com.evsaria.android.module.profile.UserUtils;
import com.evsaria.android.module.profile.adapter.BaseFollowAdapter;
import com.evsaria.android.module.profile.adapter.FollowingUserAdapter;

import java.util.List;

public class FollowingListFragment extends FollowListFragment<FollowListInfo, UserInfo> {

    @Override
    protected BaseFollowAdapter createAdapter() {
        return new FollowingUserAdapter(getActivity(), userId);
    }

    @Override
    protected String getEmptyTipText() {
        // Shows a different empty-list text for the current user's own list than for another
        // user's list.
        return UserUtils.isCurrentUser(userId)?getResources().getString(R.string.tip_following_nobody):
                getResources().getString(R.string.tip_other_following_nobody);
    }

    @Override
    protected List<UserInfo> extractList(FollowListInfo followListInfo) {
        return followListInfo.getUsers();
    }

    @Override
    protected boolean extractHasMore(FollowListInfo followListInfo) {
        CursorInfo cursorInfo = followListInfo.getCursor();
        // A page without cursor info is treated as having more items.
        return cursorInfo != null ? cursorInfo.isHasMore() : true;
    }

    @Override
    protected long extractTopCursor(FollowListInfo followListInfo) {
        CursorInfo cursorInfo = followListInfo.getCursor();
        // Both cursors fall back to 0 when the page has no cursor info.
        return cursorInfo != null ? cursorInfo.getRefreshCursor() : 0;
    }

    @Override
    protected long extractBottomCursor(FollowListInfo followListInfo) {
        CursorInfo cursorInfo = followListInfo.getCursor();
        return cursorInfo != null ? cursorInfo.getLoadMoreCursor() : 0;
    }

    /**
     * Stores the user id and following type under the argument keys shared by the follow lists.
     */
    public static Fragment newInstance(long userId, int followingType){
        Fragment fragment = new FollowingListFragment();
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        args.putInt("following_type", followingType);
        fragment.setArguments(args);
        return fragment;
    }

}
