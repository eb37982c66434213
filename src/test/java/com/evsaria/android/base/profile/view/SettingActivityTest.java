/*
 * Robolectric tests of the settings page, opened with the intent the "mine" tab's settings row
 * starts, plus helpers the other profile tests import. openFromMine hosts the "mine" fragment,
 * clicks a row and returns the recorded intent; await polls a condition while advancing the main
 * looper; toastText reads the latest toast whether or not it uses a custom view. The tests cover
 * the autoplay switches, version text, cache size and clearing, the web pages, the update check
 * with and without a newer server version, logout offline and online, and the hidden taps on
 * debuggable builds that show release info, copy ids and open the plugin list.
 */
package com.evsaria.android.base.profile.view;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.evsaria.android.base.R;
import com.evsaria.android.base.app.settings.SettingsProvider;
import com.evsaria.android.base.profile.setting.PluginListActivity;
import com.evsaria.android.mi.usercenter.UserCenterService;
import com.evsaria.android.module.usercenter.SavedUserApp;
import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.android.utils.settings.Settings2;
import com.evsaria.android.web.BrowserActivity;
import com.evsaria.frameworks.plugin.dir.PluginDirHelper;
import com.evsaria.ies.servicemanager.ServiceLocator;
import com.evsaria.standin.StandInRule;
import com.ss.android.image.ImageDirHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.evsaria.android.shell.ShellApplicationTest.awaitTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P12: the settings page as the "mine" tab's settings row opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /** The screen a "mine" tab row opens, started from the row's intent. */
    public static Intent openFromMine(int row) throws Exception {
        // Waits for the shell's network and image init tasks, hosts MyProfileFragment in a bare
        // FragmentActivity, clicks the row and returns the intent Robolectric recorded. Callers
        // build the target screen from it, so any extras the row sets reach that screen.
        Application app = RuntimeEnvironment.getApplication();
        awaitTasks(app, com.evsaria.android.shell.R.string.init_network, com.evsaria.android.shell.R.string.init_fresco);
        FragmentActivity mine = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mine.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MyProfileFragment()).commitNow();
        mine.findViewById(row).performClick();
        return shadowOf(mine).getNextStartedActivity();
    }

    /**
     * Up to 200 rounds, each advancing the main looper's clock by 100 ms and sleeping 50 ms of
     * real time: about 10 s real and 20 s of looper time. The final assertTrue fails the test if
     * the condition never holds.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * Text of a TextView inside a dialog, by view id.
     */
    static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static SettingActivity openSettings() throws Exception {
        return Robolectric.buildActivity(SettingActivity.class, openFromMine(R.id.profile_ll_my_setting)).setup().get();
    }

    @Test
    public void switchesCacheVersionAndPages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The file is 3 * 1024 * 1024 / 2 = 1,572,864 bytes, 1.5 MiB, so the cache size should
        // start with "1.5".
        File image = new File(new ImageDirHelper(app).getImageDirPath(), "cached.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[3 * 1024 * 1024 / 2]);
        }
        SettingActivity settings = openSettings();

        Switch wifi = settings.findViewById(R.id.profile_checkbox_wifi);
        Switch notWifi = settings.findViewById(R.id.profile_checkbox_not_wifi);
        // Defaults: autoplay on Wi-Fi is on, off Wi-Fi is off.
        assertTrue(wifi.isChecked());
        assertFalse(notWifi.isChecked());
        wifi.performClick();
        notWifi.performClick();
        // One click on each switch flips both stored values; the fallback arguments match the
        // defaults, so a missing value would fail both asserts.
        assertFalse(SettingsProvider.getProxy().getValue(Settings2.autoPlayVideoWifiKey, true));
        assertTrue(SettingsProvider.getProxy().getValue(Settings2.autoPlayVideoNotWifiKey, false));
        assertEquals("V" + AppInfo.getInstance().getVersionName(),
                ((TextView) settings.findViewById(R.id.profile_tx_setting_version)).getText().toString());

        TextView cache = settings.findViewById(R.id.profile_tx_setting_cachnum);
        await(() -> cache.getText().toString().startsWith("1.5"));
        settings.findViewById(R.id.profile_ll_setting_cache).performClick();
        // Clearing goes through a confirm dialog; the size drops to "0M" and the seeded file is
        // deleted.
        ShadowDialog.getLatestDialog().findViewById(R.id.my_setting_dialog_tx_positive).performClick();
        await(() -> "0M".contentEquals(cache.getText()));
        assertFalse(image.exists());
        assertEquals(settings.getString(R.string.profile_toast_cache_clear), toastText());

        // Each row opens the in-app browser at the same base path plus the page's name, matched by
        // index with rows.
        String[] pages = {"user_agreement", "user_privacy", "community_convention"};
        int[] rows = {R.id.profile_ll_setting_agreement, R.id.profile_ll_setting_privacy, R.id.profile_ll_setting_community};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent page = shadowOf(settings).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("https://h5.app.example/web_proto/" + pages[i] + "/", page.getDataString());
        }
    }

    @Test
    public void checkForUpdateOffersTheServersNewerVersion() throws Exception {
        // The server offers version code 200 for app id "super"; the test expects it to count as
        // newer.
        standIn.server.table("app_versions").add(com.evsaria.standin.StandInServer.map("app_id", "super",
                "version_code", 200, "version_name", "2.0.0", "whats_new", "Faster feeds",
                "download_url", "https://dl.app.example/app-2.0.0.apk", "force_update", false, "delay", 0));
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.profile_ll_setting_check_version).performClick();
        // The checking dialog shows at once, before the server answers.
        assertEquals(settings.getString(R.string.checking_update),
                dialogText(ShadowDialog.getLatestDialog(), R.id.my_setting_dialog_message));
        await(() -> settings.getString(R.string.update_info).equals(
                dialogText(ShadowDialog.getLatestDialog(), R.id.my_setting_dialog_title)));
        // The message is the version name, a newline, then the whats-new text.
        assertEquals("2.0.0\nFaster feeds", dialogText(ShadowDialog.getLatestDialog(), R.id.my_setting_dialog_message));

        ShadowDialog.getLatestDialog().findViewById(R.id.my_setting_dialog_tx_positive).performClick();
        ShadowAlertDialog offer = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("2.0.0", offer.getTitle().toString());
        // The positive button of the offer dialog starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The download intent is started from queued work, so the looper must run before it is
        // read.
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://dl.app.example/app-2.0.0.apk", download.getDataString());
    }

    @Test
    public void withoutANewerVersionTheCheckSaysSo() throws Exception {
        // Version code 1, with no whats-new or URL fields; the test expects no update to be
        // offered.
        standIn.server.table("app_versions").add(com.evsaria.standin.StandInServer.map("app_id", "super",
                "version_code", 1, "version_name", "0.1.0"));
        SettingActivity settings = openSettings();
        // The new-version dot is hidden from the start when the server has nothing newer.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.profile_tx_check_version_dot).getVisibility());
        settings.findViewById(R.id.profile_ll_setting_check_version).performClick();
        await(() -> settings.getString(R.string.no_update_version).equals(
                dialogText(ShadowDialog.getLatestDialog(), R.id.my_setting_dialog_message)));
    }

    @Test
    @Config(application = SavedUserApp.class)
    public void logoutSignsOutThroughTheAccountService() throws Exception {
        UserCenterService userCenter = ServiceLocator.create(UserCenterService.class);
        // SavedUserApp restores a signed-in user; logout is only shown once that sign-in has
        // finished.
        await(userCenter::isLogin);
        SettingActivity settings = openSettings();
        View logout = settings.findViewById(R.id.profile_tx_setting_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        // offline, the confirmed logout only says so and takes its loading box down again
        ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network state can be restored after the offline attempt.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is taken as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_setting_dialog_tx_positive).performClick();
        // The latest dialog is now the loading box, already dismissed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(settings.getString(R.string.profile_error_no_connections), toastText());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_setting_dialog_tx_positive).performClick();
        await(() -> logout.getVisibility() == View.GONE);
        assertEquals(settings.getString(R.string.profile_tx_setting_logout_success), toastText());
        // Exactly one post over both attempts, so the offline attempt sent nothing.
        assertEquals(1, standIn.server.posted("bds/user/check_out/").size());
        await(() -> !userCenter.isLogin());
    }

    @Test
    public void hiddenTapsShowDebugInfoCopyIdsAndOpenThePluginList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Marks the app debuggable, which makes the page show its test rows.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Two version directories for the same package, 7 and 12; the plugin list below shows one
        // row, with version 12.
        new File(PluginDirHelper.getSourceApkPath("com.example.plugin", 7)).getParentFile().mkdirs();
        new File(PluginDirHelper.getSourceApkPath("com.example.plugin", 12)).getParentFile().mkdirs();
        SettingActivity settings = openSettings();

        // debuggable builds show the test rows: the JS bridge test page by its route
        assertEquals(View.VISIBLE, settings.findViewById(R.id.profile_ll_test_setting).getVisibility());
        settings.findViewById(R.id.profile_ll_test_jsbridge).performClick();
        assertEquals("com.evsaria.android.base.test.JSBridgeActivity",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.profile_ll_test_applog).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        TextView release = settings.findViewById(R.id.profile_tx_setting_release_info);
        for (int i = 0; i < 5; i++) {
            settings.findViewById(R.id.profile_tx_setting_copyright).performClick();
        }
        assertTrue(release.getText().toString().contains("\nmanifest_version: "));
        // a pause of a second or more starts the count again
        Thread.sleep(1100);
        // The real-time sleep and the two seconds of looper time pass the pause that resets the
        // tap count.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        release.performClick();
        // After the reset, two taps on the release info copy the device id.
        release.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().startsWith("device_id: "));
        // Eight more taps (i from 2 to 9), ten in all after the reset, open the plugin list.
        for (int i = 2; i < 10; i++) {
            release.performClick();
        }
        Intent plugins = shadowOf(settings).getNextStartedActivity();
        assertEquals(PluginListActivity.class.getName(), plugins.getComponent().getClassName());

        PluginListActivity list = Robolectric.buildActivity(PluginListActivity.class, plugins).setup().get();
        ListView rows = list.findViewById(R.id.profile_setting_lv_plugin);
        // Robolectric lays out no ListView rows unless asked; this builds them from the adapter.
        shadowOf(rows).populateItems();
        assertEquals(1, rows.getChildCount());
        assertEquals("com.example.plugin", ((TextView) rows.getChildAt(0)
                .findViewById(R.id.profile_setting_tv_plugin_package_name)).getText().toString());
        assertEquals("12", ((TextView) rows.getChildAt(0)
                .findViewById(R.id.profile_setting_tv_plugin_version_code)).getText().toString());
    }

    /**
     * Toasts with a custom view carry their text in the uikit text view; a plain toast has no view
     * and its text is read directly.
     */
    public static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        if (view == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) view.findViewById(com.evsaria.android.uikit.R.id.text)).getText().toString();
    }
}
