/*
 * Checks two helpers on a bare Robolectric activity: a settings dialog's positive button and a
 * text toast.
 */
package com.evsaria.android.uikit.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.evsaria.android.uikit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogAndToastTest {

    @Test
    public void confirmRunsTheListenerSetAfterCreateThenCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        SettingDialogBuilder builder = new SettingDialogBuilder(activity);
        Dialog dialog = builder.create();
        // Set after create(), so the click must reach a listener given to the builder once the
        // dialog already exists.
        builder.setPositiveListener(v -> clicks.add("ok"));
        dialog.show();

        dialog.findViewById(R.id.my_setting_dialog_tx_positive).performClick();

        assertEquals(1, clicks.size());
        // The one click both runs the listener once and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void textToastShowsItsTextAndEmptyTextShowsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastUtils.showText(activity, "");
        // Empty text makes no toast at all, so the shadow has none to return.
        assertNull(ShadowToast.getLatestToast());

        ToastUtils.showText(activity, "Saved");
        // The toast has its own view, whose R.id.text child carries the message.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("Saved", text.getText().toString());
    }
}
