/*
 * Holds the credentials for a token-based platform login and turns them into query parameters.
 * Each field is optional and added only when non-empty, so an entry point that passes nulls sends
 * just the fields it has. Subclasses supply the url and the handling of results.
 */
package com.evsaria.sdk.account.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.evsaria.sdk.account.api.response.ApiResponse;

import java.util.HashMap;
import java.util.Map;

public abstract class TokenLoginRequest<T extends ResponseBase, R extends ApiResponse> extends
    PlatformRequest<T, R> {
    protected final String accessToken;
    protected final String expiresIn;
    protected final String authCode;
    protected final Map<String, String> extraParams;
    protected final String platformAppId;
    protected final String profileKey;

    protected TokenLoginRequest(Handler handler, Context context, String platformAppId, String platform,
                                String accessToken, String authCode, String profileKey, String expiresIn,
                                Map<String, String> extraParams, T result) {
        super(handler, context, platform, result);
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.authCode = authCode;
        this.extraParams = extraParams;
        this.platformAppId = platformAppId;
        this.profileKey = profileKey;
    }

    /**
     * platform, access_token, expires_in and code are Uri-encoded, while profile_key,
     * platform_app_id and the extra values are added as given.
     */
    @Override
    protected Map<String, String> buildParams(T result) {
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(platform)) {
            map.put("platform", Uri.encode(platform));
        }
        if (!TextUtils.isEmpty(accessToken)) {
            map.put("access_token", Uri.encode(accessToken));
        }
        if (!TextUtils.isEmpty(expiresIn)) {
            map.put("expires_in", Uri.encode(expiresIn));
        }
        if (!TextUtils.isEmpty(authCode)) {
            map.put("code", Uri.encode(authCode));
        }
        if (!TextUtils.isEmpty(profileKey)) {
            map.put("profile_key", profileKey);
        }
        if (!TextUtils.isEmpty(platformAppId)) {
            map.put("platform_app_id", platformAppId);
        }
        // Extras are added last, so they overwrite earlier keys; e.g. an extra "platform" replaces
        // the encoded one. Empty keys are skipped, and empty values are dropped later by signUrl.
        if (extraParams != null && !extraParams.isEmpty()) {
            for (String key : extraParams.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    map.put(key, extraParams.get(key));
                }
            }
        }
        return map;
    }
}
