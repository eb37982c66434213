/*
 * Answers whether an id or a UserInfo belongs to the logged-in user by asking UserCenterService; a
 * missing service or a null user yields false.
 */
package com.evsaria.android.module.profile;

import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.ies.servicemanager.ServiceLocator;

public class UserUtils {
    public static boolean isCurrentUser(long userId) {
        UserCenterService service = ServiceLocator.create(UserCenterService.class);
        if (service != null) {
            return service.isCurrentUser(userId);
        }
        return false;
    }

    public static boolean isCurrentUser(UserInfo user) {
        if (user == null) {
            return false;
        } else {
            return isCurrentUser(user.getId());
        }
    }
}
