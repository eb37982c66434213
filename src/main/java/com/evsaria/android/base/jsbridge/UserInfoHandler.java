/*
 * Answers the page synchronously with the login state from UserCenterService and, when a current
 * user exists, that user's id, then marks success.
 */
package com.evsaria.android.base.jsbridge;

import android.content.Context;

import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.web.bridge.JsPlugin;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.ies.web.jsbridge.JsBridge;
import com.evsaria.ies.web.jsbridge.JsRequest;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class UserInfoHandler implements JsPlugin {
    @Override
    public void attach(WeakReference<Context> context, JsBridge jsBridge) {

    }

    @Override
    public void handle(JsRequest request, JSONObject response) throws Exception {
        UserCenterService userService = ServiceLocator.create(UserCenterService.class);
        boolean isLogin = userService.isLogin();
        UserInfo info = userService.getCurrentUser();
        // is_login is always set. user_id is added only for a non-null user, so it depends on
        // getCurrentUser alone and not on the login flag.
        response.put("is_login", isLogin);
        if (info != null) {
            response.put("user_id", info.getId());
        }
        JsResponseHelper.markSuccess(response);

    }
}
