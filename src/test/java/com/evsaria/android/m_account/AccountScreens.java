package com.evsaria.android.m_account;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evsaria.android.m_account.mobile.LoginActivity;
import com.evsaria.router.Router;
import com.evsaria.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the sign-in screen as a user does: the number, the send-code button, then the code
 * the stand-in server sent, typed box by box.
 */
final class AccountScreens {
    private AccountScreens() {
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // An answer whose callback is held only weakly is lost to a collection before it lands.
        System.gc();
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static ActivityController<LoginActivity> openLogin() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Router.open(app, "//user/login").navigate());
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    static String lastCode(StandInServer server, String mobile) {
        for (Map<String, Object> row : server.table("sms_codes")) {
            if (mobile.equals(row.get("mobile"))) {
                return (String) row.get("code");
            }
        }
        return null;
    }

    /** Types the number and taps the button under it. */
    static void requestCode(LoginActivity activity, String mobile) {
        EditText number = activity.findViewById(R.id.account_edit_mobile_number);
        number.setText("");
        for (char c : mobile.toCharArray()) {
            number.append(String.valueOf(c));
        }
        activity.findViewById(R.id.account_tv_bottom_text).performClick();
    }

    /** Waits for the code boxes, then types the code: each digit goes into the box in focus. */
    static void typeCode(LoginActivity activity, String code) throws InterruptedException {
        EditText[] boxes = {activity.findViewById(R.id.edit_captcha_0), activity.findViewById(R.id.edit_captcha_1),
                activity.findViewById(R.id.edit_captcha_2), activity.findViewById(R.id.edit_captcha_3)};
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(300));
        boxes[0].append(code.substring(0, 1));
        for (int i = 1; i < 4; i++) {
            boxes[i - 1].append(code.substring(i, i + 1));
        }
    }

    /** Signs in with the number through the sign-in screen; returns the screen. */
    static LoginActivity signIn(StandInServer server, String mobile) throws InterruptedException {
        LoginActivity activity = openLogin().get();
        requestCode(activity, mobile);
        await(() -> lastCode(server, mobile) != null
                && ((TextView) activity.findViewById(R.id.account_tv_mobile_number)).getText().length() > 0);
        typeCode(activity, lastCode(server, mobile));
        await(() -> AccountSessionManager.INSTANCE.getUserInfo() != null
                && mobile.equals(AccountSessionManager.INSTANCE.getUserInfo().getMobile()));
        return activity;
    }
}
