/*
 * Receives a long user id when the account module reports a change.
 */
package com.evsaria.android.i_account.callback;

public interface UserIdCallback {

    void onUserIdChanged(long userId);

}
