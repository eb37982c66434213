/*
 * Checks which monitor events reach local storage when the server's collector fails. Every post to
 * the collect route throws, so what the reporter stores stays in `MonitorDb` to be read back.
 * Three events carry a unique URL, and the test polls the database until that URL appears. It then
 * checks that exactly one stored row carries it, and that the row is the allowed service.
 */
package com.evsaria.android.shell.launch;

import android.app.Application;

import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.frameworks.core.monitor.MonitorDb;
import com.evsaria.standin.StandInRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MonitorReporterTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /** Only what the server's monitor settings allow is stored, and it stays while the collector fails. */
    @Test
    public void reportAllowedBySettingsIsStoredAndKept() throws Exception {
        standIn.server.route("monitor/collect/", request -> {
            throw new IllegalStateException("collector down");
        });
        Application app = RuntimeEnvironment.getApplication();
        // `AppInfo` is created here because this test does not wait for the app's start-up, and
        // the reporter is set up just after.
        AppInfo.create(new AppInfo.Builder().setApplication(app));
        // A unique path lets the test find only this run's rows among any others in the database.
        String url = "/a-" + System.nanoTime();

        MonitorReporter.init(app);
        // Of the three events, only `super_user_session_expired` is expected to pass the server's
        // monitor settings and be stored.
        MonitorReporter.logDebug("not_allowed_type", url);
        MonitorReporter.reportStatusRate("other_service", 1, new JSONObject().put("url", url));
        MonitorReporter.reportStatusRate("super_user_session_expired", 1, new JSONObject().put("url", url));

        // the log sender stores on its next pass, which may be its 15 s wait away
        String stored = "";
        // Up to 200 polls of 100 ms, about 20 s, longer than the sender's 15 s wait between
        // passes. Each poll loads up to 1000 logs into a `data` array; a missing array counts as
        // nothing stored yet.
        for (int i = 0; i < 200 && !stored.contains(url); i++) {
            Thread.sleep(100);
            JSONObject logs = new JSONObject();
            MonitorDb.getInstance(app).loadLogs(logs, 1000);
            stored = logs.optJSONArray("data") == null ? "" : logs.getJSONArray("data").toString();
        }
        JSONArray rows = new JSONArray(stored);
        int found = 0;
        // Counts every row containing the URL, so a rejected event that was stored anyway would
        // fail the count of one.
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).toString().contains(url)) {
                assertEquals("super_user_session_expired", rows.getJSONObject(i).getString("service"));
                found++;
            }
        }
        assertEquals(1, found);
    }
}
