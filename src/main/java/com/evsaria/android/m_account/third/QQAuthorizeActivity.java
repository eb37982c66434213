package com.evsaria.android.m_account.third;

import android.content.Intent;

/**
 * QQ sign-in: the QQ agent's answer comes back under request code 32974.
 */
public class QQAuthorizeActivity extends AbsAuthorizeActivity {

    @Override
    protected ThirdPartyLoginHelper createPresenter() {
        return new QqAuthPresenter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32974) {
            ((QqAuthPresenter) presenter).onActivityResult(resultCode, data);
        }
    }
}
