/*
 * Tests the composer's local rules in PublishActivity without any signed-in user. They cover the
 * text and tag lengths that enable Send with the overshoot counter, the link card that is removed
 * when the server cannot read a link, and the '#' key that opens the hashtag picker and inserts
 * the chosen name. Each test builds a fresh composer after the network start task. Toasts are read
 * through a helper that copes with toasts with or without a custom view.
 */
package com.evsaria.android.module.publish;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evsaria.android.module.publish.view.AddHashtagActivity;
import com.evsaria.android.module.publish.view.PublishActivity;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.evsaria.android.module.publish.PublishScreens.await;
import static com.evsaria.android.shell.ShellApplicationTest.awaitTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The composer's rules: when a post may be sent, links the server cannot read, typing '#'. */
@RunWith(RobolectricTestRunner.class)
public class ComposerRulesTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * Only the network start task is awaited; the composer needs no saved user for these rules.
     */
    private PublishActivity open() throws Exception {
        awaitTasks(RuntimeEnvironment.getApplication(), com.evsaria.android.shell.R.string.init_network);
        return Robolectric.buildActivity(PublishActivity.class).setup().get();
    }

    /** Text alone needs 10 characters, at most 300 (the overshoot is shown), and tags of at most 128. */
    @Test
    public void textLengthAndHashtagLengthDecideThePublishButton() throws Exception {
        PublishActivity publish = open();
        EditText text = publish.findViewById(R.id.et_content);
        View send = publish.findViewById(R.id.tv_publish);
        TextView count = publish.findViewById(R.id.tv_count);
        // Nine characters keep Send disabled and ten enable it, so ten is the lowest length
        // allowed.
        text.setText("123456789");
        assertFalse(send.isEnabled());
        text.setText("1234567890");
        assertTrue(send.isEnabled());
        // A char array starts as all '\0', and replacing those gives 301 'a' characters, one past
        // 300, so the counter shows 300 − 301 = −1.
        text.setText(new String(new char[301]).replace('\0', 'a'));
        assertFalse(send.isEnabled());
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("-1", count.getText().toString());
        // The tag after '#' is 129 characters, one over 128, which disables Send and raises the
        // tag-length toast.
        text.setText("a long tag #" + new String(new char[129]).replace('\0', 'b'));
        assertFalse(send.isEnabled());
        assertEquals("标签最多可输入128个字", toast());
    }

    /** A link the server cannot read: its card goes and a toast says so. */
    @Test
    public void aLinkTheServerCannotReadIsDropped() throws Exception {
        PublishActivity publish = open();
        publish.findViewById(R.id.iv_link).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_link)).setText("https://news.example/nowhere");
        dialog.findViewById(R.id.tv_ensure_add_link).performClick();
        // The link card appears at once, before the server answers.
        assertTrue(publish.findViewById(R.id.rl_link_parsed) != null);

        await(() -> publish.getString(R.string.publish_link_parse_fail).equals(toast()));
        // Advances the main looper's clock by one second so the card's delayed removal runs.
        shadowOf(publish.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(publish.findViewById(R.id.rl_link_parsed));
    }

    /** Typing '#' opens the picker (request 1); the chosen name follows the '#' already typed. */
    @Test
    public void typingAHashOpensThePicker() throws Exception {
        PublishActivity publish = open();
        EditText text = publish.findViewById(R.id.et_content);
        // Appending '#' on its own, after other text, is what triggers the picker; the text before
        // it is kept.
        text.append("Dinner ");
        text.append("#");
        ShadowActivity.IntentForResult request = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(AddHashtagActivity.class.getName(), request.intent.getComponent().getClassName());
        // Typing '#' uses request code 1, while the hashtag button uses 2 in HashtagPickerTest.
        assertEquals(1, request.requestCode);
        shadowOf(publish).receiveResult(request.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("chosen_hashtag", "cooking"));
        // The '#' already typed stays, and the chosen name plus a trailing space follow it:
        // "Dinner #" becomes "Dinner #cooking ".
        assertEquals("Dinner #cooking ", text.getText().toString());
    }

    /**
     * Returns null with no toast, the plain message for a toast without a custom view, and
     * otherwise the uikit text view's content.
     */
    private static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        if (view == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) view.findViewById(com.evsaria.android.uikit.R.id.text)).getText().toString();
    }
}
