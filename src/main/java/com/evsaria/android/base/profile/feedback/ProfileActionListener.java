/*
 * Callback interface with one method for login and one for logout.
 */
package com.evsaria.android.base.profile.feedback;

public interface ProfileActionListener {
    void onLogin();
    void onLogout();
}
