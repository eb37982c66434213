/*
 * Runs WeChat login through a process-wide singleton. isActivitySupported registers the app key
 * and sends an auth request to the installed WeChat app. onAuthResponse later maps the app's reply
 * onto the login callback. The IWXAPI handle is kept in a field between those steps.
 */
package com.evsaria.android.m_account.third;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evsaria.android.m_account.AccountSessionManager;
import com.evsaria.android.uikit.base.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatAuthPresenter extends ThirdPartyLoginHelper {

    private static volatile WeChatAuthPresenter instance;
    private IWXAPI wxApi;


    private WeChatAuthPresenter(Context context) {
        super(context);
    }

    /**
     * Double-checked locking on a volatile field. Only the first caller's context reaches the
     * constructor; contexts passed on later calls are ignored.
     */
    public static WeChatAuthPresenter getInstance(Context context) {
        if (instance == null) {
            synchronized (WeChatAuthPresenter.class) {
                if (instance == null) {
                    instance = new WeChatAuthPresenter(context);
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isActivitySupported(Activity activity) {
        boolean success = false;
        String wxKey = AccountSessionManager.INSTANCE.getWxKey();
        // A new API handle is created and registered on each call with a non-empty key; with an
        // empty key, any handle from an earlier call is reused.
        if (!TextUtils.isEmpty(wxKey)) {
            wxApi = WXAPIFactory.createWXAPI(activity, wxKey, true);
            wxApi.registerApp(wxKey);
        }
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            try {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wx_state";
                // The return value is sendReq's own result; an exception while sending leaves it
                // false.
                success = wxApi.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showText(activity, "尚未安装微信，请先安装微信");
        }
        return success;
    }

    public void onAuthResponse(SendAuth.Resp resp) {
        // Does nothing when no callback is set.
        if (getLoginCallback() != null) {
            if (resp == null) {
                getLoginCallback().onLoginFailed("unknown", false);
                return;
            }

            int errCode = resp.errCode;
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                String code = resp.code;
                try {
                    if (!TextUtils.isEmpty(code)) {
                        // The auth code goes in the second argument, where the QQ flow passes
                        // null, with expiry "0" and an empty open id.
                        getLoginCallback().onTokenReceived(null, code, "0", "");
                        return;
                    }
                } catch (Exception e) {
                    Log.w("WXAuthorizePresenter", "weixin sso exception: " + e);
                }
                getLoginCallback().onLoginFailed("invalid_reponse", false);
            } else {
                String errorMsg = resp.errStr;
                // Cancel is flagged only for ERR_USER_CANCEL; other errors pass the SDK's error
                // string through.
                getLoginCallback().onLoginFailed(errorMsg, errCode == BaseResp.ErrCode.ERR_USER_CANCEL);
            }

        }
    }
}
