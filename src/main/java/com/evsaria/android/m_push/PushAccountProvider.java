/*
 * Supplies the fixed sync authority under which AccountSetup registers the push sync account.
 */
package com.evsaria.android.m_push;

import com.evsaria.android.m_push.account.AccountSetup;

public class PushAccountProvider extends AccountSetup {
    @Override
    public String getSyncAuthority() {
        return "com.evsaria.android.m_push.account.provider";
    }
}
