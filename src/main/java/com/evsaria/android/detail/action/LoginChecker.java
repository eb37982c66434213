/*
 * Returns true when the located user-center service reports a logged-in user. Otherwise, including
 * when no service is found, it opens the login screen via DetailRouter with the given name and
 * returns false.
 */
package com.evsaria.android.detail.action;

import android.content.Context;

import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.ies.servicemanager.ServiceLocator;

public class LoginChecker {

    public static boolean checkLogin(Context context, String name) {
        boolean isLogin = false;
        UserCenterService userCenterService = ServiceLocator.create(UserCenterService.class);
        if (userCenterService != null && userCenterService.isLogin()) {
            isLogin = true;
        } else {
            DetailRouter.openLogin(context, name);
        }
        return isLogin;
    }

}
