package com.evsaria.android.base.profile.view;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evsaria.android.base.R;
import com.evsaria.android.base.profile.feedback.FeedbackSubmitter;
import com.evsaria.android.base.profile.feedback.ProfileActionListener;
import com.evsaria.android.web.BrowserActivity;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import static com.evsaria.android.base.profile.view.SettingActivityTest.await;
import static com.evsaria.android.shell.ShellApplicationTest.awaitTasks;
import static com.evsaria.android.base.profile.view.SettingActivityTest.openFromMine;
import static com.evsaria.android.base.profile.view.SettingActivityTest.toastText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P14: feedback as the "mine" tab's feedback row opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void feedbackWithContactIsPostedAndTheGuideOpens() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                openFromMine(R.id.profile_ll_my_feedback)).setup().get();
        feedback.findViewById(R.id.profile_tx_feedback_guide).performClick();
        Intent guide = shadowOf(feedback).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), guide.getComponent().getClassName());
        // The guide opens in the in-app browser, with the page URL carried as the intent's data.
        assertEquals("https://h5.feedback.example/bds_web_proto/complanit_guide/", guide.getDataString());

        ((EditText) feedback.findViewById(R.id.profile_et_my_feedback)).setText("  The video stops after a minute  ");
        ((EditText) feedback.findViewById(R.id.profile_et_feedback_contact)).setText("ann@mail.example");
        feedback.findViewById(R.id.profile_tx_feedback_commit).performClick();
        // The screen finishes and toasts on the click itself, before the post reaches the server,
        // so the row is awaited separately below.
        assertTrue(feedback.isFinishing());
        assertEquals(feedback.getString(R.string.profile_feedback_success), toastText());
        await(() -> !standIn.server.table("feedbacks").isEmpty());
        Map<String, Object> row = standIn.server.table("feedbacks").get(0);
        // The typed text had two spaces on each side; the stored content is trimmed.
        assertEquals("The video stops after a minute", row.get("content"));
        assertEquals("ann@mail.example", row.get("contact"));
        assertEquals("YOUR_APP_KEY", row.get("appkey"));
        // No photo was attached, so the row carries no image URI.
        assertNull(row.get("image_uri"));
    }

    @Test
    public void textRulesAndLeavingWithText() throws Exception {
        // Built with no intent: the text rules do not depend on the row that opens the screen.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText text = feedback.findViewById(R.id.profile_et_my_feedback);
        TextView commit = feedback.findViewById(R.id.profile_tx_feedback_commit);
        // under five characters the commit button stays off
        text.setText("Slow");
        assertFalse(commit.isClickable());
        // The counter shows the current length over the 300 limit; "Slow" is 4 characters.
        assertEquals("4/300", ((TextView) feedback.findViewById(R.id.profile_tx_feedback_num)).getText().toString());
        text.setText("Slow!");
        // Five characters is the lowest length that turns the commit button on.
        assertTrue(commit.isClickable());
        // typing inside the text leaves the cursor after the typed character
        text.setSelection(2);
        // Cursor at 2, one character inserted at 2, so the selection end must move to 3.
        text.getText().insert(2, "o");
        assertEquals(3, text.getSelectionEnd());
        // more than 300 characters are cut back to 300, with a tip
        char[] tooLong = new char[310];
        Arrays.fill(tooLong, 'a');
        text.setText(new String(tooLong));
        // 310 characters in, 300 kept, and the tip toast shows.
        assertEquals(300, text.length());
        assertEquals(feedback.getString(R.string.profile_feedback_toast), toastText());
        // the contact stays on one line
        EditText contact = feedback.findViewById(R.id.profile_et_feedback_contact);
        contact.setText("ann\n123");
        // The newline is dropped, not turned into a space.
        assertEquals("ann123", contact.getText().toString());

        // leaving with text asks first
        feedback.onBackPressed();
        // With text entered, back shows a dialog instead of finishing; only its positive button
        // closes the screen.
        assertFalse(feedback.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.my_setting_dialog_tx_positive).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aPhotoIsUploadedFirstAndTheMessageNamesIt() throws Exception {
        // A small file in the app's cache dir serves as the photo; its exact bytes are compared
        // with what the server received.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }
        // The submitter uses the network layer, so the shell's network init task must finish
        // before it runs.
        awaitTasks(RuntimeEnvironment.getApplication(), com.evsaria.android.shell.R.string.init_network);
        FeedbackSubmitter submitter = new FeedbackSubmitter();
        StringBuilder results = new StringBuilder();
        // onLogin appends "sent" and onLogout appends "failed", so the string records which
        // callback the submitter fired.
        submitter.setTarget(new ProfileActionListener() {
            @Override
            public void onLogin() {
                results.append("sent");
            }

            @Override
            public void onLogout() {
                results.append("failed");
            }
        });
        // Null contact with a photo path.
        submitter.submitFeedback("The picture shows the error", null, photo.getPath());
        // The callback arrives asynchronously; polling waits until either one has fired.
        await(() -> results.length() > 0);
        assertEquals("sent", results.toString());
        Map<String, Object> image = standIn.server.table("feedback_images").get(0);
        assertArrayEquals(bytes, (byte[]) image.get("bytes"));
        // The feedback row names the uploaded image by the URI the upload produced, so the upload
        // has to finish before the feedback is posted.
        assertEquals(image.get("uri"), standIn.server.table("feedbacks").get(0).get("image_uri"));
    }
}
