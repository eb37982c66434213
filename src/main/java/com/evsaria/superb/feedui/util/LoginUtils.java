/*
 * Answers login and follow questions through UserCenterService, fetched from ServiceManager on
 * each call, and a missing service counts as logged out and not following. checkLoginOrRedirect
 * returns true when logged in. Otherwise it opens the login page via FeedRouter.openLogin and
 * returns false.
 */
package com.evsaria.superb.feedui.util;

import android.content.Context;

import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.ies.servicemanager.ServiceManager;

import java.util.Map;

public class LoginUtils {

    public static boolean isLoggedIn() {
        UserCenterService usc = ServiceManager.create(UserCenterService.class);
        return usc != null && usc.isLogin();
    }

    public static boolean isUserFollowed(long userId) {
        UserCenterService usc = ServiceManager.create(UserCenterService.class);
        return usc != null && usc.isFollowing(userId);
    }

    public static boolean checkLoginOrRedirect(Context context, Map<String, Object> extras, String category) {
        if (!isLoggedIn()) {
            FeedRouter.openLogin(context, extras, category);
            return false;
        } else {
            return true;
        }
    }

}
