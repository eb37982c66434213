/*
 * Shows the users who follow a given user. It fills the generic follow list with FansUserAdapter
 * rows and reads each page's users, has-more flag and refresh and load-more cursors from a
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
import com.evsaria.android.module.profile.adapter.FansUserAdapter;

import java.util.List;

public class FollowerListFragment extends FollowListFragment<FollowListInfo, UserInfo> {

    @Override
    protected BaseFollowAdapter createAdapter() {
        return new FansUserAdapter(getActivity(), userId);
    }

    @Override
    protected String getEmptyTipText() {
        // Uses one empty-list text when the list belongs to the current user and another when it
        // belongs to someone else.
        return UserUtils.isCurrentUser(userId) ? getResources().getString(R.string.tip_follower_nobody) :
                getResources().getString(R.string.tip_other_follower_nobody);
    }

    @Override
    protected List<UserInfo> extractList(FollowListInfo followListInfo) {
        return followListInfo.getUsers();
    }

    @Override
    protected boolean extractHasMore(FollowListInfo followListInfo) {
        CursorInfo cursorInfo = followListInfo.getCursor();
        // A page without cursor info counts as having more, so loading further pages stays
        // possible.
        return cursorInfo != null ? cursorInfo.isHasMore() : true;
    }

    @Override
    protected long extractTopCursor(FollowListInfo followListInfo) {
        CursorInfo cursorInfo = followListInfo.getCursor();
        // Falls back to 0 when the page carries no cursor info; the bottom cursor below does the
        // same.
        return cursorInfo != null ? cursorInfo.getRefreshCursor() : 0;
    }

    @Override
    protected long extractBottomCursor(FollowListInfo followListInfo) {
        CursorInfo cursorInfo = followListInfo.getCursor();
        return cursorInfo != null ? cursorInfo.getLoadMoreCursor() : 0;
    }

    /**
     * Stores the user id and following type under the same argument keys as the other follow
     * lists.
     */
    public static Fragment newInstance(long userId, int followingType){
        Fragment fragment = new FollowerListFragment();
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        args.putInt("following_type", followingType);
        fragment.setArguments(args);
        return fragment;
    }

}
