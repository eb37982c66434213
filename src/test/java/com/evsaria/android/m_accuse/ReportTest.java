package com.evsaria.android.m_accuse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsaria.android.i_accuse.AccuseService;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.evsaria.android.m_sharecontroller.Screens.await;
import static com.evsaria.android.m_sharecontroller.Screens.first;
import static com.evsaria.android.m_sharecontroller.Screens.settle;
import static com.evsaria.android.m_sharecontroller.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Reports through the report service the app registers: the reasons the server lists (the
 * bundled list when it fails), the report the dialog posts, kept by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * The reasons are the ones the app's start loaded from the server ("Vulgar content" is only the
     * server's).
     */
    @Test
    public void reportAnItemWithTheReasonsTheServerListedAtStart() throws Exception {
        Activity activity = start();
        AccuseService service = ServiceLocator.create(AccuseService.class);
        Dialog dialog = awaitReasons(() -> service.openAccusePage(activity, 42L), "Spam or advertising", "Vulgar content", "Other");
        View sheet = dialog.getWindow().getDecorView();
        // With no reason chosen, finishing starts disabled; the two picks below enable it.
        assertFalse(first(sheet, R.id.btn_finish).isEnabled());
        pick(dialog, 0);
        pick(dialog, 1);
        assertTrue(first(sheet, R.id.btn_finish).isEnabled());
        first(sheet, R.id.btn_finish).performClick();
        await(() -> !dialog.isShowing(), sheet);
        assertEquals(activity.getString(R.string.accuse_success), toast());
        // Positions 0 and 1 were picked, and the server stored them as reason ids "1,2" under
        // report type 1 for item 42.
        Map<String, Object> report = standIn.server.table("reports").get(0);
        assertEquals(1L, report.get("report_type"));
        assertEquals("42", report.get("item_id"));
        assertEquals("1,2", report.get("reason_ids"));
    }

    @Test
    public void reportAUserOrACommentInOwnWords() throws Exception {
        Activity activity = start();
        AccuseService service = ServiceLocator.create(AccuseService.class);
        Dialog dialog = awaitReasons(() -> service.openAccuseDialog(activity, 7L), "Impersonation", "Harassment", "Other");
        View sheet = dialog.getWindow().getDecorView();
        // "Other" opens the text box instead of being picked
        assertNull(first(sheet, R.id.edit_reason));
        pick(dialog, 2);
        ((EditText) first(sheet, R.id.edit_reason)).setText("Posts my photos as his");
        first(sheet, R.id.btn_finish).performClick();
        await(() -> standIn.server.table("reports").size() == 1, sheet);
        Map<String, Object> report = standIn.server.table("reports").get(0);
        assertEquals(2L, report.get("report_type"));
        assertEquals("7", report.get("user_id"));
        assertEquals("Posts my photos as his", report.get("content"));
        // The report made through Other carries only the typed words, so no reason ids are stored.
        assertNull(report.get("reason_ids"));

        Dialog comment = awaitReasons(() -> service.openAccuseDialogWithParent(activity, 42L, 9L), "Abusive language", "Off topic", "Other");
        pick(comment, 0);
        first(comment.getWindow().getDecorView(), R.id.btn_finish).performClick();
        await(() -> standIn.server.table("reports").size() == 2, sheet);
        report = standIn.server.table("reports").get(1);
        // The comment report is type 3 and keeps item 42 and comment 9; picking position 0 of this
        // list stored reason id "21".
        assertEquals(Arrays.asList(3L, "42", "9", "21"),
                Arrays.asList(report.get("report_type"), report.get("item_id"), report.get("comment_id"), report.get("reason_ids")));
    }

    @Test
    public void bundledReasonsWhenTheServerFailsAndAFailedPostKeepsTheDialog() throws Exception {
        Activity activity = start();
        AccuseService service = ServiceLocator.create(AccuseService.class);
        // This first open confirms the server's list loaded; it is dismissed before the
        // reason-list endpoint is made to throw.
        awaitReasons(() -> service.openAccusePage(activity, 42L), "Spam or advertising", "Vulgar content", "Other").dismiss();
        standIn.server.route("bds/report/reason_list/", request -> {
            throw new IllegalStateException("down");
        });
        // Calling init again reloads the reasons; with the endpoint throwing, the service shows
        // the bundled five-reason list awaited next.
        service.init(activity.getApplication());
        Dialog dialog = awaitReasons(() -> service.openAccusePage(activity, 42L),
                "Spam or advertising", "Pornographic or vulgar", "Violence or gore", "Copied from someone else", "Other");

        // From here the post itself fails, so finishing shows the failure toast and the dialog
        // stays up.
        standIn.server.route("bds/report/report/", request -> {
            throw new IllegalStateException("down");
        });
        pick(dialog, 2);
        first(dialog.getWindow().getDecorView(), R.id.btn_finish).performClick();
        await(() -> activity.getString(R.string.accuse_failed).equals(toast()), dialog.getWindow().getDecorView());
        assertTrue(dialog.isShowing());
    }

    /**
     * Waits for the shell start task named by init_sm so ServiceLocator can create the report
     * service, then builds a bare activity to host the dialogs.
     */
    private static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShellApplicationTest.awaitTasks(app, com.evsaria.android.shell.R.string.init_sm);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Opens report dialogs until one lists these reasons (a load runs in the background); returns
     * it.
     */
    private static Dialog awaitReasons(Runnable open, String... reasons) throws Exception {
        List<String> want = Arrays.asList(reasons);
        // Up to 50 tries, with 200 ms before and 100 ms after each mismatched open, so about 15
        // seconds pass before the assertion error.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(200);
            // Runs main-thread work queued by the background load before opening, so the new
            // dialog can show the loaded reasons.
            ShadowLooper.idleMainLooper();
            open.run();
            Dialog dialog = ShadowDialog.getLatestDialog();
            settle(dialog.getWindow().getDecorView());
            List<String> shown = texts(first(dialog.getWindow().getDecorView(), R.id.list_accuse));
            if (shown.equals(want)) {
                return dialog;
            }
            // A mismatched dialog is dismissed so that the next try's latest dialog is the freshly
            // opened one.
            dialog.dismiss();
            Thread.sleep(100);
        }
        throw new AssertionError("reasons never shown: " + want);
    }

    private static String toast() {
        // Returns null when no toast has been shown or the toast has no view; otherwise reads the
        // text view with the uikit id inside the toast layout.
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return view == null ? null : ((TextView) view.findViewById(com.evsaria.android.uikit.R.id.text)).getText().toString();
    }

    private static void pick(Dialog dialog, int position) throws InterruptedException {
        ListView list = (ListView) first(dialog.getWindow().getDecorView(), R.id.list_accuse);
        // Takes the child at the same index as the clicked view, which holds only while the list's
        // first visible row is row 0; settle then lets the change render.
        list.performItemClick(list.getChildAt(position), position, position);
        settle(list);
    }
}
