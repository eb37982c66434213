/*
 * Signs in with a number and a server-sent code through the real sign-in screen, then checks each
 * place the new session should reach. The checks cover the session manager, the newest users row
 * on the server, the account_info preferences and the used-up code. They also cover the result of
 * the closed screen and a follow that the server records under the same user.
 */
package com.evsaria.android.m_account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.evsaria.android.i_account.AccountService;
import com.evsaria.android.m_account.mobile.LoginActivity;
import com.evsaria.android.m_account.user.UserSession;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.utils.ApiResult;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;
import com.evsaria.standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * J1, J12, J13: route //user/login, number, code from the server; the session is saved and
     * the registered listeners hear the new user id.
     */
    @Test
    public void signInByNumberAndCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Long> ids = new ArrayList<>();
        // Registered before sign-in so the id callback is heard; ids::add records each id passed.
        ServiceLocator.create(AccountService.class).registerUserIdCallback(ids::add);

        LoginActivity activity = AccountScreens.signIn(standIn.server, "13800138000");

        UserSession session = AccountSessionManager.INSTANCE.getUserInfo();
        // The newest users row is taken to be the one sign-in created.
        Map<String, Object> user = standIn.server.table("users").get(standIn.server.table("users").size() - 1);
        assertEquals("13800138000", user.get("mobile"));
        assertEquals(((Number) user.get("user_id")).longValue(), session.getUserId());
        assertEquals("13800138000", session.getMobile());
        // The callback may arrive after the session is set, so it is awaited.
        AccountScreens.await(() -> ids.contains(session.getUserId()));
        SharedPreferences prefs = app.getSharedPreferences("account_info", Context.MODE_PRIVATE);
        assertEquals(session.getUserId(), prefs.getLong("user_id", 0));
        assertEquals(session.getSessionKey(), prefs.getString("session_key", null));
        // Checked after the equality with the stored key, so an empty key saved in both places
        // still fails.
        assertFalse(session.getSessionKey().isEmpty());
        assertEquals("13800138000", prefs.getString("last_login_mobile_number", null));
        // The code is used up: the same code signs nobody in again.
        assertEquals(null, AccountScreens.lastCode(standIn.server, "13800138000"));
        // The screen closes once the user centre has loaded the user.
        AccountScreens.await(activity::isFinishing);
        // Robolectric keeps the result the activity set before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("user_info_saved", false));

        // The API host knows the same user: a follow from the user centre is that user's row.
        long ann = ((Number) standIn.server.table("users").get(0).get("user_id")).longValue();
        // The follow runs asynchronously, so its results are collected and the first one is
        // awaited.
        List<ApiResult> follows = new ArrayList<>();
        ServiceLocator.create(UserCenterService.class).follow(1, ann, follows::add);
        AccountScreens.await(() -> !follows.isEmpty());
        // Code 0 is expected, and the follows table must hold exactly one row: the signed-in user
        // following the first users row.
        assertEquals(0, follows.get(0).getCode());
        assertEquals(Collections.singletonList(StandInServer.map("follower_id", session.getUserId(), "user_id", ann)),
                standIn.server.table("follows"));
    }
}
