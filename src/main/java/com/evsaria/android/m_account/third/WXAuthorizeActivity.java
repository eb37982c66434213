/*
 * Authorize screen whose login helper is the shared WeChat presenter singleton.
 */
package com.evsaria.android.m_account.third;

public class WXAuthorizeActivity extends AbsAuthorizeActivity {

    @Override
    protected ThirdPartyLoginHelper createPresenter() {
        return WeChatAuthPresenter.getInstance(this);
    }
}
