/*
 * Follows a hashtag chosen from the composer's hashtag button through to the next picker's
 * history. With Ann's saved user, the test opens the main screen and the composer, taps the
 * hashtag button, and builds the picker from the recorded result request. In the picker it types a
 * prefix and waits for the suggestions, then picks the server's match. The picker's result is
 * handed back to the composer, which inserts the tag. A second picker opened with no intent then
 * shows that tag as history.
 */
package com.evsaria.android.module.publish;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evsaria.android.i_chooser.IChooserModel;
import com.evsaria.android.module.publish.view.AddHashtagActivity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.widget.EditText;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.base.MainActivity;
import com.evsaria.android.module.publish.view.PublishActivity;
import com.evsaria.android.module.publish.viewmodel.PublishViewModel;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import static com.evsaria.android.module.publish.PublishScreens.await;
import static com.evsaria.android.module.publish.PublishScreens.media;
import static com.evsaria.android.module.publish.PublishScreens.row;
import static com.evsaria.android.module.usercenter.SavedUserApp.ANN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SavedUserApp restores Ann as the device's user, and the tab-host shadows let MainActivity start
 * under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class, shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class HashtagPickerTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /** J1d: the hashtag button opens the picker; the server's suggestions; the chosen tag goes into the text and the history. */
    @Test
    public void picksAHashtagFromSuggestionsAndKeepsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = PublishScreens.openMain();
        PublishActivity publish = PublishScreens.openComposer(main);

        // The hashtag button starts the picker for a result with request code 2, which is distinct
        // from code 1 used when '#' is typed.
        publish.findViewById(R.id.iv_hashtag).performClick();
        ShadowActivity.IntentForResult request = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        // Robolectric does not start the requested activity, so the picker is built by hand from
        // the recorded intent.
        AddHashtagActivity picker = Robolectric.buildActivity(AddHashtagActivity.class, request.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_suggest_hashtag);
        ((EditText) picker.findViewById(R.id.et_input_hashtag)).setText("coo");
        // Two rows are expected: the typed "coo" offered as a new tag, then the server's
        // "cooking".
        await(() -> list.getAdapter().getItemCount() == 2);
        // the typed text first, offered as a new tag, then the server's match with its post count
        assertEquals("coo", ((TextView) PublishScreens.row(list, 0).findViewById(R.id.tv_hashtag_name)).getText().toString());
        View cooking = PublishScreens.row(list, 1);
        assertEquals("cooking", ((TextView) cooking.findViewById(R.id.tv_hashtag_name)).getText().toString());
        // The server's match shows its post count in the app's formatted text, while the row for
        // the typed tag is only checked by name.
        assertEquals("4个内容", ((TextView) cooking.findViewById(R.id.tv_hashtag_content_count)).getText().toString());
        // Tapping a suggestion finishes the picker with RESULT_OK and its result intent.
        cooking.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result intent back to the composer as the answer to request 2.
        shadowOf(publish).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // In an empty composer the tag is inserted with its '#' and a trailing space.
        assertEquals("#cooking ", ((EditText) publish.findViewById(R.id.et_content)).getText().toString());

        // the next picker lists the tag used before, without a count
        AddHashtagActivity again = Robolectric.buildActivity(AddHashtagActivity.class).setup().get();
        RecyclerView history = again.findViewById(R.id.rv_suggest_hashtag);
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals("cooking", ((TextView) PublishScreens.row(history, 0).findViewById(R.id.tv_hashtag_name)).getText().toString());
        // A history entry has no post count, so its count text is empty.
        assertEquals("", ((TextView) PublishScreens.row(history, 0).findViewById(R.id.tv_hashtag_content_count)).getText().toString());
    }
}
