/*
 * Drives the account security screen through three flows: binding and unbinding a weixin account,
 * signing in with it, and changing the mobile number in three steps. serverUser finds a users row
 * by id, so each check can compare the app's session with the server. wechatAnswers plays the
 * hand-off: it builds the authorize screen from the app's intent, then builds the next started
 * intent, which must target WXEntryActivity. Each step is awaited because session changes arrive
 * from network threads.
 */
package com.evsaria.android.m_account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.evsaria.android.i_account.AccountService;
import com.evsaria.android.m_account.account.AccountActivity;
import com.evsaria.android.m_account.account.ModifyMobileNumberActivity;
import com.evsaria.android.m_account.mobile.LoginActivity;
import com.evsaria.android.m_account.third.WXAuthorizeActivity;
import com.evsaria.android.superb.wxapi.WXEntryActivity;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.router.Router;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * Linear search by user_id; returns null if no row has the id.
     */
    private Map<String, Object> serverUser(long id) {
        for (Map<String, Object> user : standIn.server.table("users")) {
            if (((Number) user.get("user_id")).longValue() == id) {
                return user;
            }
        }
        return null;
    }

    /** WeChat answers the sign-in request it was sent through the app's WXEntryActivity. */
    private void wechatAnswers(Application app, Intent authorize, Class<? extends Activity> screen) {
        // Building the authorize screen makes it start the next activity. The test builds that one
        // too, since Robolectric starts nothing by itself.
        Robolectric.buildActivity(screen, authorize).setup();
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    /**
     * J7, J5: route //user/account_security binds WeChat through the WeChat stand-in; after a
     * sign-out the WeChat icon on the sign-in screen signs the same user in; unbinding removes it.
     */
    @Test
    public void bindWechatSignInWithItThenUnbind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a package under that name with the shadow package manager so the app finds the
        // client installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        AccountService service = ServiceLocator.create(AccountService.class);
        // The account must be signed in before the security screen opens. Its user id is kept for
        // the checks that follow.
        AccountScreens.signIn(standIn.server, "13900139000");
        long userId = AccountSessionManager.INSTANCE.getUserInfo().getUserId();

        assertTrue(Router.open(app, "//user/account_security").navigate());
        AccountActivity security = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(security.getString(R.string.account_mobile_number, "13900139000"),
                ((TextView) security.findViewById(R.id.account_tv_mobile_number)).getText().toString());
        Switch wechatSwitch = security.findViewById(R.id.account_checkbox_wechat);
        // Checking the switch starts the bind through startActivityForResult; the test reads that
        // intent's bundle_request_type extra.
        wechatSwitch.setChecked(true);
        Intent bind = shadowOf(security).getNextStartedActivityForResult().intent;
        assertEquals(2, bind.getIntExtra("bundle_request_type", 0));
        wechatAnswers(app, bind, WXAuthorizeActivity.class);
        // Waits until the saved session lists weixin; the server row's connects map must then hold
        // the same key.
        AccountScreens.await(() -> AccountSessionManager.INSTANCE.getUserInfo().getPlatforms().contains("weixin"));
        assertTrue(((Map<?, ?>) serverUser(userId).get("connects")).containsKey("weixin"));

        // Signed out, the WeChat account signs the same user in again.
        service.registerResponseCallback(result -> { });
        // After a response callback is registered, the test waits for the session's user id to
        // drop to 0.
        AccountScreens.await(() -> AccountSessionManager.INSTANCE.getUserInfo().getUserId() == 0);
        // The first open waits until sign-in is enabled. The screen is then opened again, and the
        // icon is checked on the new one.
        LoginActivity login = AccountScreens.openLogin().get();
        AccountScreens.await(() -> AccountSessionManager.INSTANCE.getLoginEnabled());
        login = AccountScreens.openLogin().get();
        // The app's start handed the account its WeChat key, so the icon shows.
        assertEquals(View.VISIBLE, login.findViewById(R.id.account_iv_wechat_login).getVisibility());
        login.findViewById(R.id.account_iv_wechat_login).performClick();
        wechatAnswers(app, shadowOf(login).getNextStartedActivityForResult().intent, WXAuthorizeActivity.class);
        // Signing in with weixin must bring back the same user id.
        AccountScreens.await(() -> AccountSessionManager.INSTANCE.getUserInfo().getUserId() == userId);

        // Unchecking unbinds, on the server and in the saved session.
        security = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // A new security screen, built without an intent, must show the switch already checked.
        wechatSwitch = security.findViewById(R.id.account_checkbox_wechat);
        assertTrue(wechatSwitch.isChecked());
        // Unchecking must remove weixin from the session and from the server's connects map, and
        // must save platforms as an empty list.
        wechatSwitch.setChecked(false);
        AccountScreens.await(() -> !AccountSessionManager.INSTANCE.getUserInfo().getPlatforms().contains("weixin"));
        assertTrue(((Map<?, ?>) serverUser(userId).get("connects")).isEmpty());
        assertEquals("[]", app.getSharedPreferences("account_info", 0).getString("platforms", null));
    }

    /**
     * J8: the mobile row opens the three steps: the old number's code, the new number, its code;
     * the account then holds the new number, on the server and in the app.
     */
    @Test
    public void changeMobileNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountScreens.signIn(standIn.server, "13700137000");
        long userId = AccountSessionManager.INSTANCE.getUserInfo().getUserId();
        // Clicking the mobile row starts ModifyMobileNumberActivity, which is built from the
        // captured intent.
        AccountActivity security = Robolectric.buildActivity(AccountActivity.class).setup().get();
        security.findViewById(R.id.account_ll_mobile_number).performClick();
        ModifyMobileNumberActivity modify = Robolectric.buildActivity(ModifyMobileNumberActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        // The wait needs both the code for the old number on the server and the next button
        // counting down.
        AccountScreens.await(() -> AccountScreens.lastCode(standIn.server, "13700137000") != null && counting(modify));
        typeBoxes(modify, AccountScreens.lastCode(standIn.server, "13700137000"));
        modify.findViewById(R.id.tv_next).performClick();
        // Step two is reached once the number field exists in the same activity.
        AccountScreens.await(() -> modify.findViewById(R.id.account_edit_mobile_number) != null);

        EditText number = modify.findViewById(R.id.account_edit_mobile_number);
        // Digits are appended one at a time.
        for (char c : "13600136000".toCharArray()) {
            number.append(String.valueOf(c));
        }
        modify.findViewById(R.id.tv_next).performClick();
        AccountScreens.await(() -> AccountScreens.lastCode(standIn.server, "13600136000") != null && counting(modify));
        typeBoxes(modify, AccountScreens.lastCode(standIn.server, "13600136000"));
        modify.findViewById(R.id.tv_next).performClick();

        // The number must change in the session, in the server row and in the last-login number,
        // while the user id stays the same.
        AccountScreens.await(() -> "13600136000".equals(AccountSessionManager.INSTANCE.getUserInfo().getMobile()));
        assertEquals(userId, AccountSessionManager.INSTANCE.getUserInfo().getUserId());
        assertEquals("13600136000", serverUser(userId).get("mobile"));
        assertEquals("13600136000", AccountSessionManager.INSTANCE.getLastLoginMobileNumber());
    }

    /** The screen got the code's answer: the next button counts down. */
    private static boolean counting(Activity activity) {
        // Matches the start of the button's countdown text, so it depends on that exact string.
        return ((TextView) activity.findViewById(R.id.tv_next)).getText().toString().startsWith("Next (");
    }

    /**
     * Each box gets its digit through setText, so the code must have at least four characters.
     */
    private static void typeBoxes(Activity activity, String code) {
        int[] ids = {R.id.edit_captcha_0, R.id.edit_captcha_1, R.id.edit_captcha_2, R.id.edit_captcha_3};
        for (int i = 0; i < 4; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(code.substring(i, i + 1));
        }
    }
}
