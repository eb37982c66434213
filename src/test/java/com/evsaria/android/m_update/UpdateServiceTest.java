/*
 * Checks the startup update check and the forced-update behaviour against a server table of app
 * versions. addVersion puts one version row on the server, differing between the tests only in
 * force_update. The first test enables auto update in the server's app settings, then goes from
 * the splash screen to the main screen and waits for an offer dialog. That dialog must show the
 * version name and the what's-new text. The second test triggers a check through
 * UpdateServiceHolder and waits until the located UpdateService reports a forced update. It then
 * checks that the dialog cannot be dismissed and that the settings check shows the downloading
 * tip.
 */
package com.evsaria.android.m_update;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evsaria.android.base.FrameworkTabHost;
import com.evsaria.android.base.MainActivity;
import com.evsaria.android.base.R;
import com.evsaria.android.base.profile.setting.UpdateChecker;
import com.evsaria.android.i_update.UpdateService;
import com.evsaria.android.superb.SplashActivity;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.ies.uikit.base.UpdateServiceHolder;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.evsaria.android.base.profile.view.SettingActivityTest.await;
import static com.evsaria.android.shell.ShellApplicationTest.awaitTasks;
import static com.evsaria.standin.StandInServer.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4: the update check the app runs at start, and what a forced update changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class UpdateServiceTest {
    // The server behind this rule is where the tests seed version rows and app settings.
    @Rule
    public final StandInRule standIn = new StandInRule();

    private void addVersion(boolean force) {
        // The row's version_code of 200 and version_name of 2.0.0 are what the offer is expected
        // to show as its title; delay is passed to the server unchanged.
        standIn.server.table("app_versions").add(map("app_id", "super", "version_code", 200,
                "version_name", "2.0.0", "whats_new", "Faster feeds",
                "download_url", "https://dl.app.example/app-2.0.0.apk", "force_update", force, "delay", 2));
    }

    @Test
    public void theMainScreenOffersANewerVersionAfterTheServersDelay() throws Exception {
        ((Map<String, Object>) standIn.server.settings.get("app")).put("can_auto_update", true);
        addVersion(false);
        Application app = RuntimeEnvironment.getApplication();
        awaitTasks(app, com.evsaria.android.shell.R.string.init_applog);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // MainActivity is built from the intent the splash screen started, so it receives the same
        // extras as it would in a normal launch.
        Intent home = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, home).setup();

        // The offer appears only after the check completes, so the test polls for it.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2.0.0", shadowOf(offer).getTitle().toString());
        assertEquals("Faster feeds", shadowOf(offer).getMessage().toString());
    }

    @Test
    public void aForcedUpdateCantBePutOffAndTheSettingsCheckSaysItIsDownloading() throws Exception {
        addVersion(true);
        Application app = RuntimeEnvironment.getApplication();
        awaitTasks(app, com.evsaria.android.shell.R.string.init_network);
        // The check is triggered through UpdateServiceHolder while the flag is read from this
        // instance, so the wait ends only if both see the same check result.
        UpdateService update = ServiceLocator.create(UpdateService.class);
        // a push asking for a check reaches the update service
        UpdateServiceHolder.getUpdateService().checkUpdate(app);
        await(update::isForceUpdate);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        update.startUpdate(activity);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(offer).isCancelable());
        // A forced update cannot be put off: the dialog is not cancelable and its negative button
        // is hidden.
        assertEquals(View.GONE, offer.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());

        // A settings check made during a forced update shows the downloading message instead of
        // starting a new check.
        new UpdateChecker(activity, null).checkForUpdate();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.info_downloading),
                ((TextView) tip.findViewById(R.id.my_setting_dialog_message)).getText().toString());
        // Runs the main-looper work still queued before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
