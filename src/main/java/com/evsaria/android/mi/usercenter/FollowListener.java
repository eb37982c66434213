/*
 * Callback reporting a changed follow state for a user id.
 */
package com.evsaria.android.mi.usercenter;

public interface FollowListener {

    void onFollowChanged(long userId, boolean isFollow);

}
