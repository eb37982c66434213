/*
 * Exercises two sign-in flows: the screen's tip text from the server, and the picture check that
 * comes before a code is sent. Adding the number to captcha_mobiles makes send-code answer with a
 * picture, and each picture made is a row in captchas. lastCaptcha reads the newest row's answer.
 * The picture test counts captchas rows to know how many pictures were made, and reads sms_codes
 * to see whether a code was sent.
 */
package com.evsaria.android.m_account;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.evsaria.android.m_account.mobile.LoginActivity;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.evsaria.standin.StandInServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AccountCaptchaTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * Takes the last row; an empty table throws.
     */
    private String lastCaptcha() {
        List<Map<String, Object>> captchas = standIn.server.table("captchas");
        return (String) captchas.get(captchas.size() - 1).get("captcha");
    }

    /**
     * J3: the sign-in screen shows the server's recall text under the button.
     */
    @Test
    public void loginRecallText() throws Exception {
        LoginActivity activity = AccountScreens.openLogin().get();
        // Polls because the text arrives from the server after the screen opens.
        AccountScreens.await(() -> "Sign in with your mobile number".equals(
                ((TextView) activity.findViewById(R.id.account_tv_bottom_tip)).getText().toString()));
    }

    /**
     * J2: send-code answers 1101 with a picture; the dialog shows it, a tap refreshes it, and the
     * typed characters of the new picture get the code sent.
     */
    @Test
    public void pictureCaptchaRound() throws Exception {
        standIn.server.table("captcha_mobiles").add(map("mobile", "13200132000"));
        LoginActivity activity = AccountScreens.openLogin().get();
        AccountScreens.requestCode(activity, "13200132000");
        // The dialog is shown asynchronously, so the wait needs both the fragment and its Dialog
        // to exist.
        AccountScreens.await(() -> activity.getSupportFragmentManager().findFragmentByTag("pic_captcha") != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pic_captcha")).getDialog() != null);
        // No code has been sent while the picture is unanswered.
        assertNull(AccountScreens.lastCode(standIn.server, "13200132000"));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pic_captcha");
        // Keeps the first picture's answer so it can be typed after the picture has been replaced.
        String first = lastCaptcha();

        // A tap on the picture asks for a new one, which makes a second row.
        dialog.getDialog().findViewById(R.id.iv_captcha).performClick();
        AccountScreens.await(() -> standIn.server.table("captchas").size() == 2);
        ((EditText) dialog.getDialog().findViewById(R.id.et_captcha)).setText(first);
        // The stale answer is rejected: the server makes a third picture and still sends no code.
        dialog.getDialog().findViewById(R.id.tv_ok).performClick();
        AccountScreens.await(() -> standIn.server.table("captchas").size() == 3);
        assertNull(AccountScreens.lastCode(standIn.server, "13200132000"));

        // Looked up again by tag rather than reusing the earlier reference.
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pic_captcha");
        ((EditText) dialog.getDialog().findViewById(R.id.et_captcha)).setText(lastCaptcha());
        dialog.getDialog().findViewById(R.id.tv_ok).performClick();
        AccountScreens.await(() -> AccountScreens.lastCode(standIn.server, "13200132000") != null);
        // The right answer gets the code sent without another picture, so the count stays at
        // three.
        assertEquals(3, standIn.server.table("captchas").size());
    }
}
