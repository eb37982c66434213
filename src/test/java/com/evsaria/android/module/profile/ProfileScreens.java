package com.evsaria.android.module.profile;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.shell.R;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;
import com.evsaria.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/** What the profile tests share: the app started with a signed-in user, and view lookups. */
final class ProfileScreens {
    private ProfileScreens() {
    }

    /** Waits for the app's start, the saved user's restore, and gives the server's session that user. */
    static void startSignedIn(StandInServer server, long userId) throws Exception {
        // The shell's network, service and image-loader start tasks must finish before the user
        // service is asked for the login state.
        Application app = RuntimeEnvironment.getApplication();
        ShellApplicationTest.awaitTasks(app, R.string.init_sm, R.string.init_network, R.string.init_fresco);
        UserCenterService service = ServiceLocator.create(UserCenterService.class);
        await(service::isLogin, null);
        // The server's session gets the user only after the device's restore, so both sides then
        // agree on the signed-in user.
        StandInRule.signIn(server, userId);
    }

    /**
     * Linear scan that returns the first row whose key holds this id, or null when none does; a
     * row missing the key throws in id().
     */
    static Map<String, Object> row(List<Map<String, Object>> table, String key, long id) {
        for (Map<String, Object> row : table) {
            if (id(row, key) == id) {
                return row;
            }
        }
        return null;
    }

    static long id(Map<String, Object> row, String key) {
        // Accepts any Number, so an Integer 7 in a decoded row becomes 7L and compares equal to a
        // long id.
        return ((Number) row.get(key)).longValue();
    }

    /** Clicks the positive button of the confirm dialog shown last. */
    static void confirm() {
        // Takes the dialog shown most recently, so it must be called right after the action that
        // opens the confirm dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.evsaria.android.uikit.R.id.my_setting_dialog_tx_positive).performClick();
    }

    /** The text of the toast shown last (the app's toasts are a view of their own). */
    static String toast() {
        // With no toast shown yet this returns null, so an await comparing with an expected string
        // keeps polling instead of throwing.
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        // Reads the text from the toast's custom view by its uikit id rather than the toast's own
        // message.
        return ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.evsaria.android.uikit.R.id.text)).getText().toString();
    }

    static void settle(View v) {
        // Three rounds, each idling 20 ms of main-looper time, so work posted by a previous round
        // also runs.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (v != null) {
                // Forces an exact 480×800 measure and layout, so lists bind and lay out their rows
                // without a real screen; a null view skips this.
                v.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                v.getRootView().layout(0, 0, 480, 800);
            }
        }
    }

    static void await(Callable<Boolean> done, View v) throws Exception {
        // Up to 100 tries with a 100 ms sleep plus a settle each, so about ten seconds; background
        // threads get real time to finish.
        for (int i = 0; i < 100 && !done.call(); i++) {
            settle(v);
            Thread.sleep(100);
        }
        // The condition is checked once more, so a timeout fails as an assertion instead of
        // returning quietly.
        assertTrue(done.call());
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The first shown view with this id, depth first. */
    static View first(View v, int id) {
        // A view counts only if it and all its ancestors are visible and attached, so hidden
        // copies with the same id are skipped in this depth-first, pre-order search.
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

    static String text(View root, int id) {
        View v = first(root, id);
        // Returns null both when no shown view has the id and when the view found is not a
        // TextView.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // isShown() also checks ancestors, so text inside a hidden group is left out; results come
        // in pre-order, parents before children.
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
