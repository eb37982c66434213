/*
 * Checks that sending a comment while logged out opens the login page and sends nothing. The test
 * opens the main screen, shows the publish service's comment chooser with a log map, types into
 * its dialog and taps send. It then reads the next started activity, checks the log fields passed
 * on, and checks that the server's comments table has no such comment. It runs without
 * SavedUserApp, the application the signed-in tests use.
 */
package com.evsaria.android.module.publish;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.base.MainActivity;
import com.evsaria.android.mi.publish.PublishService;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing a comment needs a signed-in user: logged out, sending opens the login page and keeps the dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class CommentLoginTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void sendingLoggedOutOpensTheLoginPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = PublishScreens.openMain();
        // These log values should reappear on the login intent: event_page becomes enter_from and
        // event_module becomes source.
        Map<String, Object> log = new HashMap<>();
        log.put("event_page", "feed");
        log.put("event_module", "cell");
        // The chooser is shown over the main activity for item 42, with an empty list and a null
        // argument, and carries the log map.
        ServiceLocator.create(PublishService.class).showChooser(main, 42L, 0L, new ArrayList<>(), null, log);
        // The comment dialog is the dialog shown last after showChooser.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("Hello");

        dialog.findViewById(R.id.tv_comment_publish).performClick();

        // Robolectric records activity starts on the application, so the login page is read from
        // there instead of being launched.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("com.evsaria.android.m_account.mobile.LoginActivity", login.getComponent().getClassName());
        assertEquals("feed", login.getStringExtra("enter_from"));
        assertEquals("cell", login.getStringExtra("source"));
        // The dialog must stay open so the typed text is still there after login.
        assertTrue(dialog.isShowing());
        assertTrue(standIn.server.table("comments").stream().noneMatch(c -> "Hello".equals(c.get("text"))));
    }
}
