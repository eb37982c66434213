/*
 * Checks that AccountService.init reads the session saved under account_info back into
 * AccountSessionManager. The test writes the preferences by hand, with platforms as a bracketed,
 * comma-separated list, and calls init directly.
 */
package com.evsaria.android.m_account;

import android.app.Application;
import android.content.Context;

import com.evsaria.android.base.account.ActivityProvider;
import com.evsaria.android.i_account.AccountService;
import com.evsaria.android.m_account.user.UserSession;
import com.evsaria.ies.servicemanager.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AccountRestoreTest {
    /**
     * J13: the session a sign-in saved is back at the next start (the start task's init).
     */
    @Test
    public void sessionRestoredAtTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        // No session exists before init, so the values below can only come from the preferences.
        assertNull(AccountSessionManager.INSTANCE.getUserInfo());
        // commit writes synchronously, so init sees the values.
        app.getSharedPreferences("account_info", Context.MODE_PRIVATE).edit()
                .putLong("user_id", 1042).putString("session_key", "k1042").putString("mobile_number", "13300133000")
                .putString("platforms", "[weixin, qzone_sns]").commit();

        ServiceLocator.create(AccountService.class).init(app, ActivityProvider.INSTANCE);

        UserSession session = AccountSessionManager.INSTANCE.getUserInfo();
        assertEquals(1042, session.getUserId());
        assertEquals("k1042", session.getSessionKey());
        assertEquals("13300133000", session.getMobile());
        // The platforms string must parse back into a list that keeps its order.
        assertEquals(Arrays.asList("weixin", "qzone_sns"), session.getPlatforms());
    }
}
