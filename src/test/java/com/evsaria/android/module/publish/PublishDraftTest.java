/*
 * Drives the composer through leaving with unsaved content and choosing to save, then checks what
 * the next two composers opened from the same main screen contain. PublishScreens opens the
 * screens, and the picture is read back through the composer's PublishViewModel list. The draft
 * must be restored in the first new composer and be gone from the one after it.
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
public class PublishDraftTest {
    // Public so JUnit can apply the rule around each test.
    @Rule
    public final StandInRule standIn = new StandInRule();

    /** J1g: leaving with content asks; "save" keeps a draft, which the next composer restores once. */
    @Test
    public void savesAndRestoresADraft() throws Exception {
        // Granted through the Robolectric shadow before any screen opens, so the flow runs without
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = PublishScreens.openMain();
        PublishActivity publish = PublishScreens.openComposer(main);
        ((EditText) publish.findViewById(R.id.et_content)).setText("Half a thought");
        // A 100-byte file named draft.jpg in the cache directory, with type 0.
        PublishScreens.Media picture = media(0, "draft.jpg", 100);
        // Puts the picture into the same list the chooser fills, without opening the chooser.
        ViewModelProviders.of(publish).get(PublishViewModel.class).getSelectedList().add(picture);

        // With text and a picture present, close opens the ask dialog instead of finishing, and
        // the test reads that dialog as the latest one shown.
        publish.findViewById(R.id.iv_close_publish).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The positive button is the save choice, and after it the composer is finishing.
        ask.findViewById(com.evsaria.android.uikit.R.id.my_setting_dialog_tx_positive).performClick();
        assertTrue(publish.isFinishing());

        // A fresh composer opened from the same main screen picks up the saved draft.
        PublishActivity restored = PublishScreens.openComposer(main);
        assertEquals("Half a thought", ((EditText) restored.findViewById(R.id.et_content)).getText().toString());
        // Compared by file path, since the restored entries need not be the same objects as the
        // ones added.
        assertEquals(Arrays.asList(picture.getFilePath()), paths(restored));
        // restored once: the composer after that starts empty
        assertEquals("", ((EditText) PublishScreens.openComposer(main).findViewById(R.id.et_content)).getText().toString());
    }

    // Collects each selected model's file path in list order, giving an empty list when nothing is
    // selected.
    private static java.util.List<String> paths(PublishActivity publish) {
        java.util.List<String> paths = new java.util.ArrayList<>();
        for (IChooserModel model : ViewModelProviders.of(publish).get(PublishViewModel.class).getSelectedList()) {
            paths.add(model.getFilePath());
        }
        return paths;
    }
}
