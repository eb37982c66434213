/*
 * Checks what happens once AppLog has its ids. The server is given a settings value and a
 * monitor-settings route, then app start-up is awaited, AppLog is started and an event is logged.
 * A single poll then waits until both the setting has arrived and a report has been posted. After
 * that come the assertions, including one on a latch that the monitor route counts down.
 */
package com.evsaria.android.shell;

import android.app.Application;

import com.evsaria.android.base.app.settings.SettingsProvider;
import com.evsaria.android.shell.analytics.AppLogHolder;
import com.evsaria.standin.StandInRule;
import com.ss.android.common.applog.AppLog;
import com.ss.android.socialbase.mi.settings.SettingService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppLogReadyTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * Once AppLog has its ids, the settings service set up at start fetches and keeps the server's
     * values, events go to the server's report endpoint, and the monitor starts with its settings.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void settingsAreFetchedAndEventsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh value per run, so the setting and the posted event can only match this run's
        // request and event.
        String run = "run-" + System.nanoTime();
        ((Map<String, Object>) standIn.server.settings.get("app")).put("bds_test_run", run);
        // Counted down when the monitor asks for its settings; awaited only at the end, so the
        // checks above do not wait on it.
        CountDownLatch monitorStarted = new CountDownLatch(1);
        standIn.server.route("monitor/appmonitor/v2/settings", request -> {
            monitorStarted.countDown();
            return standIn.server.monitorSettings;
        });

        // The order matters: AppLog start-up must finish before launch, `AppLog.init` and the
        // event, which carries the run value to the report.
        ShellApplicationTest.awaitTasks(app, R.string.init_applog);
        AppLogHolder.getInstance().onAppLaunch(app);
        AppLog.init(app, true, null);
        AppLogHolder.getInstance().onEvent("bds_test_event", new JSONObject().put("run", run));

        SettingService settings = SettingsProvider.getProxy();
        // Up to 200 rounds of idling the main looper and sleeping 25 ms, about 5 s. The loop stops
        // once the setting holds the run value and at least one `app_log` post has arrived.
        for (int i = 0; i < 200 && (!run.equals(settings.getValue("bds_test_run", ""))
                || standIn.server.posted("service/2/app_log/").isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(run, settings.getValue("bds_test_run", ""));
        // A grouped value is read through `limit_lines`; 7 is the value the server's settings hold
        // for `bds_item_text_lines`.
        assertEquals(Integer.valueOf(7), settings.getValueInGroup("limit_lines", 0, "bds_item_text_lines"));
        assertTrue(standIn.server.posted("service/2/app_log/").get(0).text().contains(run));
        assertTrue(monitorStarted.await(10, TimeUnit.SECONDS));
    }
}
