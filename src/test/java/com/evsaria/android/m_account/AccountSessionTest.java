package com.evsaria.android.m_account;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.evsaria.android.i_account.AccountService;
import com.evsaria.android.m_account.user.UserSession;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * J9: logout (the settings screen's registerResponseCallback) checks out, signs out of the
     * passport and clears the saved session; listeners hear id 0 and the caller a success.
     */
    @Test
    public void logoutClearsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountService service = ServiceLocator.create(AccountService.class);
        List<Long> ids = new ArrayList<>();
        // Registered before signIn, so every id the service reports from then on lands in this
        // list; the test only asks that 0 appears among them at the end.
        service.registerUserIdCallback(ids::add);
        AccountScreens.signIn(standIn.server, "13500135000");
        List<Boolean> results = new ArrayList<>();

        // The result arrives asynchronously, so the list stays empty until the await below sees it
        // filled.
        service.registerResponseCallback(result -> results.add(result.isSuccess()));

        AccountScreens.await(() -> !results.isEmpty());
        assertTrue(results.get(0));
        assertEquals(1, standIn.server.posted("bds/user/check_out/").size());
        UserSession session = AccountSessionManager.INSTANCE.getUserInfo();
        assertEquals(0, session.getUserId());
        SharedPreferences prefs = app.getSharedPreferences("account_info", Context.MODE_PRIVATE);
        // The default of -1 tells an absent key apart from a stored 0, so this passes only if the
        // key exists and holds 0.
        assertEquals(0, prefs.getLong("user_id", -1));
        // The stored key must match whatever the reset in-memory session now holds, so memory and
        // preferences agree.
        assertEquals(session.getSessionKey(), prefs.getString("session_key", null));
        AccountScreens.await(() -> ids.contains(0L));
    }

    /**
     * Concatenates the text of every TextView under the view, depth first, with no separator; a
     * lone TextView returns its own text and any other view that is not a group returns an empty
     * string.
     */
    private static String texts(android.view.View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * J10: a reply with status 11002 (SessionExpiredHandler calls refreshAccount) clears the
     * session and tells the user with a toast.
     */
    @Test
    public void expiredSessionIsCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountScreens.signIn(standIn.server, "13400134000");

        ServiceLocator.create(AccountService.class).refreshAccount();

        // The toast's whole view is searched with texts, because the message sits in a child of
        // the toast layout rather than in its root.
        AccountScreens.await(() -> ShadowToast.getLatestToast() != null
                && texts(ShadowToast.getLatestToast().getView()).contains("登录状态过期"));
        // Unlike logout, which leaves a session with id 0, expiry leaves no session object at all,
        // while the preferences still hold user id 0.
        assertNull(AccountSessionManager.INSTANCE.getUserInfo());
        assertEquals(0, app.getSharedPreferences("account_info", Context.MODE_PRIVATE).getLong("user_id", -1));
    }
}
