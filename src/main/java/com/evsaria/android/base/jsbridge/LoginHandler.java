/*
 * Makes sure the user is logged in for the page. handle clears pending, then marks success at once
 * when UserCenterService reports a login. Otherwise it registers a UserInfoListener and routes to
 * //user/login with extras parsed from gd_ext_json. The listener later sends code 0 for a user
 * with a positive id and code 4 otherwise, through the bridge under the saved callbackId.
 */
package com.evsaria.android.base.jsbridge;

import android.content.Context;

import com.google.gson.Gson;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.mi.usercenter.UserInfoListener;
import com.evsaria.android.mi.usercenter.model.UserInfo;
import com.evsaria.android.web.bridge.JsPlugin;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.ies.web.jsbridge.JsBridge;
import com.evsaria.ies.web.jsbridge.JsRequest;
import com.evsaria.router.RouteRequest;
import com.evsaria.router.Router;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LoginHandler implements JsPlugin {
    private WeakReference<Context> contextRef;
    private JsBridge jsBridge;

    @Override
    public void attach(WeakReference<Context> context, JsBridge jsBridge) {
        contextRef = context;
        this.jsBridge = jsBridge;

    }

    @Override
    public void handle(JsRequest request, JSONObject response) throws Exception {
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        final String callbackId = request.callbackId;
        request.pending = false;

        UserCenterService userService = ServiceLocator.create(UserCenterService.class);
        // When the service locator returns null, nothing is marked or sent.
        if (userService != null) {
            if (userService.isLogin()) {
                JsResponseHelper.markSuccess(response);
            } else {
                // The listener is added before navigating, so it is registered before the login
                // screen can report a user.
                userService.addUserListener(new UserInfoListener() {
                    @Override
                    public void onUserLoaded(UserInfo user) {
                        if (user != null && user.getId() > 0) {
                            JsResponseHelper.sendCode(jsBridge, callbackId, 0);
                        } else {
                            JsResponseHelper.sendCode(jsBridge, callbackId, 4);
                        }
                    }
                });
                String extJson = request.data.optString("gd_ext_json");
                Map<String, String> map = parseExtJsonToMap(extJson);
                RouteRequest r = Router.open(contextRef.get(), "//user/login");
                if (map != null && map.size() > 0) {
                    Set<String> keys = map.keySet();
                    for (String key : keys) {
                        // Gson fills the map with Object values such as Double or Boolean despite
                        // its declared String type. Reading through Map<String,?> avoids a String
                        // cast that would throw, and String.valueOf turns 1 into "1.0".
                        Object value = ((Map<String, ?>) map).get(key);
                        r.withParam(key, value == null ? null : String.valueOf(value));
                    }
                }
                r.navigate();
            }
        }

    }

    /**
     * Returns null for empty or unparsable input. Otherwise it returns Gson's raw HashMap, whose
     * values are not necessarily Strings.
     */
    public static Map<String, String> parseExtJsonToMap(String extJson) {

        Map<String, String> map = null;
        if (!StringUtils.isEmpty(extJson)) {
            Gson mGson = new Gson();
            try {
                map = mGson.fromJson(extJson, HashMap.class);
            } catch (Exception e) {
                e.printStackTrace();
                map = null;
            }

        }
        return map;
    }
}
