/*
 * Posts a link end to end. It signs the user in on the server, opens the composer from the main
 * screen and enters a URL padded with spaces in the link dialog. It then waits for the parsed
 * snapshot card and publishes. Finally it finds the stored item in the server's items table by its
 * trimmed URL. Publish is disabled until the card shows, so the wait on the card has to come
 * before the tap.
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

@RunWith(RobolectricTestRunner.class)
@Config(application = SavedUserApp.class, shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class PublishLinkTest {
    // Public so JUnit can apply the rule around each test.
    @Rule
    public final StandInRule standIn = new StandInRule();

    /** J1c: a link from the link button's dialog; its snapshot card, then the post carries the link. */
    @Test
    public void publishesALinkWithItsSnapshotCard() throws Exception {
        // The session has to exist on the server before the post reaches it.
        PublishScreens.signInOnServer(standIn.server, ANN);
        MainActivity main = PublishScreens.openMain();
        PublishActivity publish = PublishScreens.openComposer(main);

        publish.findViewById(R.id.iv_link).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_link)).setText(" https://news.example/cats ");
        dialog.findViewById(R.id.tv_ensure_add_link).performClick();
        // Confirming closes the dialog at once, while the link is still being parsed.
        assertFalse(dialog.isShowing());
        // Publish stays disabled while the link's snapshot is pending.
        assertFalse(publish.findViewById(R.id.tv_publish).isEnabled());

        // The null check covers the time before the card's view is in the hierarchy, and the
        // visibility check covers the time before it is filled.
        await(() -> publish.findViewById(R.id.rl_link_parsed) != null
                && publish.findViewById(R.id.rl_link_parsed).getVisibility() == View.VISIBLE);
        // The title comes from the server's snapshot of the link.
        assertEquals("Why cats sleep all day", ((TextView) publish.findViewById(R.id.tv_link_content)).getText().toString());
        assertTrue(publish.findViewById(R.id.tv_publish).isEnabled());
        publish.findViewById(R.id.tv_publish).performClick();

        // Publishing runs off the test thread, so await polls the items table for a row whose
        // link_url matches.
        await(() -> row(standIn.server.table("items"), "link_url", "https://news.example/cats") != null);
        Map<String, Object> item = row(standIn.server.table("items"), "link_url", "https://news.example/cats");
        // The stored item must carry the expected type and the snapshot's title and icon, not just
        // the URL.
        assertEquals(3, item.get("item_type"));
        assertEquals("Why cats sleep all day", item.get("link_title"));
        assertEquals("https://img.app.example/link_cover.png", item.get("link_icon"));
    }
}
