package com.evsaria.android.mi.usercenter.model;

import java.util.List;

/**
 * One page of a following or follower list: the users and the paging cursor.
 */
public class FollowListInfo {

    private List<UserInfo> users;

    private CursorInfo cursor;

    public List<UserInfo> getUsers() {
        return users;
    }

    public CursorInfo getCursor() {
        return cursor;
    }
}
