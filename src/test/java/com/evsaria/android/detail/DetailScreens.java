/*
 * Helpers the detail tests share for driving the app under Robolectric. Waiting goes through
 * await, which alternates settle with real sleeps so worker threads can finish, and fails the test
 * if the condition still does not hold. settle is a pass of main looper time plus a fixed 480 by
 * 800 measure and layout. first and texts walk the view tree depth first and count only views that
 * are shown, so hidden screens are ignored. startHome and signIn build on these to bring the app
 * to the home feed or to a signed-in state.
 */
package com.evsaria.android.detail;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.android.base.MainActivity;
import com.evsaria.android.shell.R;
import com.evsaria.android.shell.ShellApplicationTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * Shared steps of the detail tests: the app started as it starts, the home feed shown, waiting on
 * the main looper and the app's worker threads, finding views.
 */
final class DetailScreens {
    private DetailScreens() {
    }

    /**
     * Blocks until the two start tasks named by these string resources have run; startHome calls
     * this first.
     */
    static void awaitStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShellApplicationTest.awaitTasks(app, R.string.init_sm, R.string.init_fresco);
    }

    static MainActivity startHome() throws Exception {
        awaitStart();
        // setup runs the activity through create, start and resume. The feed then loads by itself,
        // so the test waits until a comment view is shown in some cell.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        await(() -> first(root, com.evsaria.superb.feedui.R.id.feedui_tv_cell_part_footer_comment) != null, root);
        // clicks closer than the throttle to the clock's start are dropped
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /** Signs in through the sign-in screen as a user does; returns the new user's id. */
    static long signIn(com.evsaria.standin.StandInServer server, String mobile) throws Exception {
        // Opens the sign-in screen through the router and builds it from the captured intent.
        // Digits are typed with append, one at a time.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(com.evsaria.router.Router.open(app, "//user/login").navigate());
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        com.evsaria.android.m_account.mobile.LoginActivity login = Robolectric.buildActivity(
                com.evsaria.android.m_account.mobile.LoginActivity.class, intent).setup().get();
        android.widget.EditText number = login.findViewById(com.evsaria.android.m_account.R.id.account_edit_mobile_number);
        for (char c : mobile.toCharArray()) {
            number.append(String.valueOf(c));
        }
        login.findViewById(com.evsaria.android.m_account.R.id.account_tv_bottom_text).performClick();
        // This is an array so the lambda can write to it. The loop keeps the last row for the
        // number, so a later code replaces an earlier one.
        String[] code = {null};
        await(() -> {
            for (java.util.Map<String, Object> row : server.table("sms_codes")) {
                if (mobile.equals(row.get("mobile"))) {
                    code[0] = (String) row.get("code");
                }
            }
            // The condition also requires the number to be shown on the screen, not only the code
            // to exist on the server.
            return code[0] != null && ((TextView) login.findViewById(com.evsaria.android.m_account.R.id.account_tv_mobile_number)).getText().length() > 0;
        }, login);
        int[] boxes = {com.evsaria.android.m_account.R.id.edit_captcha_0, com.evsaria.android.m_account.R.id.edit_captcha_1,
                com.evsaria.android.m_account.R.id.edit_captcha_2, com.evsaria.android.m_account.R.id.edit_captcha_3};
        // Runs 300 ms of main looper time so the screen's pending steps run before the code is
        // typed.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // each digit goes into the box in focus, as the screen moves it on
        ((android.widget.EditText) login.findViewById(boxes[0])).append(code[0].substring(0, 1));
        // Digits 1 to 3 are appended to the box before their own. The code must therefore have at
        // least four characters, or substring throws.
        for (int i = 1; i < 4; i++) {
            ((android.widget.EditText) login.findViewById(boxes[i - 1])).append(code[0].substring(i, i + 1));
        }
        com.evsaria.android.mi.usercenter.UserCenterService users =
                com.evsaria.ies.servicemanager.ServiceLocator.create(com.evsaria.android.mi.usercenter.UserCenterService.class);
        // Returns only after the user centre reports a signed-in user, so getCurrentUser is not
        // null on return.
        await(() -> users.isLogin() && users.getCurrentUser() != null, login);
        return users.getCurrentUser().getId();
    }

    /** The text of the last toast; the app's toasts carry their own view. */
    static String lastToast() {
        // getView is null for a toast that has no custom view; then the text Robolectric recorded
        // is returned. Otherwise the app's own TextView with id text is read.
        View view = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
        if (view == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) view.findViewById(com.evsaria.android.uikit.R.id.text)).getText().toString();
    }

    /**
     * Three rounds, each running 20 ms of main looper time and then measuring and laying out the
     * whole window at exactly 480 by 800. Work posted during layout can then run in the next
     * round.
     */
    static void settle(View v) {
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            v.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            v.getRootView().layout(0, 0, 480, 800);
        }
    }

    /**
     * Polls up to 100 times, each with a settle and a 50 ms sleep, then asserts the condition once
     * more so that a timeout fails the test. Because the condition is called again for the
     * assertion, it must give the same answer on a repeat call.
     */
    static void await(Callable<Boolean> done, View v) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            settle(v);
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    static void await(Callable<Boolean> done, Activity activity) throws Exception {
        await(done, activity.getWindow().getDecorView());
    }

    /**
     * Checks a view before its children and returns the first shown view with the id, or null if
     * there is none.
     */
    static View first(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects the text of every shown TextView, a parent before its children. Subclasses such as
     * EditText and Button count too.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
