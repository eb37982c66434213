/*
 * Shows the hashtags a given user follows. It fills the generic follow list with HashTagAdapter
 * rows and reads each page's hashtags, has-more flag and cursors from a FollowingHashTagListInfo.
 */
package com.evsaria.android.module.profile.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evsaria.android.mi.usercenter.model.CursorInfo;
import com.evsaria.android.mi.usercenter.model.FollowingHashTagListInfo;
import com.evsaria.android.mi.usercenter.model.HashTagSchemaInfo;
import com.evsaria.android.module.profile.R;
import com.evsaria.android.module.profile.UserUtils;
import com.evsaria.android.module.profile.adapter.BaseFollowAdapter;
import com.evsaria.android.module.profile.adapter.HashTagAdapter;

import java.util.List;

public class FollowingHashTagFragment extends FollowListFragment<FollowingHashTagListInfo, HashTagSchemaInfo> {

    @Override
    protected BaseFollowAdapter createAdapter() {
        return new HashTagAdapter(getActivity(), userId);
    }

    @Override
    protected String getEmptyTipText() {
        // Chooses between the current user's empty-list text and the text used for other users.
        return UserUtils.isCurrentUser(userId)?getResources().getString(R.string.tip_following_no_hashtag):
                getResources().getString(R.string.tip_other_following_no_hashtag);
    }

    @Override
    protected List<HashTagSchemaInfo> extractList(FollowingHashTagListInfo followingHashTagListInfo) {
        // The page's hashtag entries become the list items.
        return followingHashTagListInfo.getHashtags();
    }

    @Override
    protected boolean extractHasMore(FollowingHashTagListInfo followingHashTagListInfo) {
        CursorInfo cursorInfo = followingHashTagListInfo.getCursor();
        // With no cursor info the page is treated as having more, so a later load-more request is
        // not ruled out.
        return cursorInfo != null ? cursorInfo.isHasMore() : true;
    }

    @Override
    protected long extractTopCursor(FollowingHashTagListInfo followingHashTagListInfo) {
        CursorInfo cursorInfo = followingHashTagListInfo.getCursor();
        // Returns 0 for both the refresh cursor and the load-more cursor when the page has no
        // cursor info.
        return cursorInfo != null ? cursorInfo.getRefreshCursor() : 0;
    }

    @Override
    protected long extractBottomCursor(FollowingHashTagListInfo followingHashTagListInfo) {
        CursorInfo cursorInfo = followingHashTagListInfo.getCursor();
        return cursorInfo != null ? cursorInfo.getLoadMoreCursor() : 0;
    }

    /**
     * Packs the user id and following type into the arguments under the keys the follow lists
     * share.
     */
    public static Fragment newInstance(long userId, int followingType){
        Fragment fragment = new FollowingHashTagFragment();
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        args.putInt("following_type", followingType);
        fragment.setArguments(args);
        return fragment;
    }

}
