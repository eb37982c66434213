/*
 * Starts QQ login by sending an explicit intent to the agent activity of the first installed
 * QQ-family app, then turns the returned result into calls on the login callback.
 * isActivitySupported launches the request and reports whether one was started. The host must
 * later pass the result code and data to onActivityResult, which does not check the request code.
 * The client id is read from the session manager into a static field, so every instance uses the
 * value from the latest construction.
 */
package com.evsaria.android.m_account.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evsaria.android.m_account.AccountSessionManager;
import com.evsaria.android.uikit.base.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class QqAuthPresenter extends ThirdPartyLoginHelper {
    
    private static String clientId;

    public QqAuthPresenter(Context context) {
        super(context);
        clientId = AccountSessionManager.INSTANCE.getQqKey();
    }

    @Override
    public boolean isActivitySupported(Activity activity) {
        // The || chain stops at the first package whose agent activity resolves, so at most one
        // app is launched. An empty client id fails before any package is tried, and any failure
        // shows a not-installed toast.
        boolean success = !TextUtils.isEmpty(clientId) &&
                (launchQqAgent(activity, "com.tencent.mobileqq") ||
                        launchQqAgent(activity, "com.tencent.minihd.qq") ||
                        launchQqAgent(activity, "com.qzone") ||
                        launchQqAgent(activity, "com.tencent.tim")
                );
        if (!success) {
            ToastUtils.showText(activity, "尚未安装QQ，请先安装QQ");
        }
        return success;
    }

    private boolean launchQqAgent(Activity activity, String packageName) {
        boolean success = false;
        Bundle bundle = new Bundle();
        bundle.putString("scope", "get_simple_userinfo,"
                + "get_user_info,"
                + "add_share,"
                + "add_t,"
                + "add_pic_t,"
                + "add_topic,"
                + "get_info,"
                + "get_other_info,"
                + "get_fanslist,"
                + "get_idollist,"
                + "add_idol,"
                + "get_repost_list");
        bundle.putString("client_id", clientId);

        Intent intentAgent = new Intent();
        intentAgent.setClassName(packageName, "com.tencent.open.agent.AgentActivity");
        intentAgent.putExtra("key_action", "action_login");
        intentAgent.putExtra("key_params", bundle);
        try {
            // Checks that the component exists before starting it, so a missing app gives false
            // rather than an ActivityNotFoundException; any other exception is logged and also
            // gives false.
            List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intentAgent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && !list.isEmpty()) {
                activity.startActivityForResult(intentAgent, 32974);
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Only the result code is examined. An OK result with null data fails as unknown, and codes
     * other than OK or CANCELED produce no callback.
     */
    public void onActivityResult(int resultCode, Intent data) {
        Log.d("login_QZone", "" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                getLoginCallback().onLoginFailed("unknown", false);
                return;
            }
            int errorCode = data.getIntExtra("key_error_code", 0);
            if (errorCode == 0) {
                String jsonResponse = data.getStringExtra("key_response");
                try {
                    // getString throws when a key is absent; that lands in the catch below and
                    // then in the invalid_reponse failure.
                    JSONObject joRes = new JSONObject(jsonResponse);
                    String accessToken = joRes.getString("access_token");
                    String expiration = joRes.getString("expires_in");
                    String openId = joRes.getString("openid");
                    if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiration) && !TextUtils.isEmpty(openId)) {
                        // The refresh-token argument is null for QQ, and all three fields must be
                        // non-empty to count as success.
                        getLoginCallback().onTokenReceived(accessToken, null, expiration, openId);
                        return;
                    }
                } catch (Exception e) {
                    Log.w("QQAuthorizePresenter", "parse sso reponse exception: " + e);
                }
                getLoginCallback().onLoginFailed("invalid_reponse", false);
            } else {
                String errorMsg = data.getStringExtra("key_error_msg");
                getLoginCallback().onLoginFailed(errorMsg, false);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancel is flagged true so the caller can tell a user abort from an error.
            getLoginCallback().onLoginFailed("cancel", true);
        }
    }
}
