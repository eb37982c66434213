/*
 * Entry activity that receives WeChat SDK callbacks: on creation it builds an API handle from the
 * app id held by the account session manager, passes its launching intent to that handle with
 * itself as the event handler, and then finishes. Authorization responses that reach onResp are
 * forwarded to the WeChat auth presenter.
 */
package com.evsaria.android.superb.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evsaria.android.m_account.AccountSessionManager;
import com.evsaria.android.m_account.R;
import com.evsaria.android.m_account.third.WeChatAuthPresenter;
import com.evsaria.common.utility.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_entry);
        Logger.d("WXEntryActivity", "onCreate");

        IWXAPI iwxapi = null;
        String appId = AccountSessionManager.INSTANCE.getWxKey();
        // With an empty app id no handle is created, the intent is never dispatched, and the
        // activity simply closes.
        if(!TextUtils.isEmpty(appId)){
            iwxapi = WXAPIFactory.createWXAPI(this, appId, true);
        }
        if (iwxapi != null) {
            Logger.d("WXEntryActivity", "handleIntent");
            iwxapi.handleIntent(getIntent(), this);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only responses of type 1 that are SendAuth.Resp instances reach the presenter; any other
        // response is ignored.
        if (1 == resp.getType() && resp instanceof SendAuth.Resp) {
            Logger.d("WXEntryActivity", "authorizeCallBack");
            WeChatAuthPresenter.getInstance((Context) this).onAuthResponse((SendAuth.Resp) resp);
            finish();
        }
    }
}
