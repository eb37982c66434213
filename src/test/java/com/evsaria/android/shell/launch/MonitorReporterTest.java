package com.evsaria.android.shell.launch;

import android.app.Application;

import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.frameworks.core.monitor.MonitorDb;
import com.evsaria.standin.StandInRule;
import com.evsaria.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MonitorReporterTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void reportIsFilteredBySettingsStoredAndKeptAfterFailedUpload() throws Exception {
        List<StandInServer.Request> uploads = new CopyOnWriteArrayList<>();
        standIn.server.route("monitor/collect/", request -> {
            uploads.add(request);
            throw new IllegalStateException("collector down");
        });
        Application app = RuntimeEnvironment.getApplication();
        AppInfo.create(new AppInfo.Builder().setApplication(app));

        MonitorReporter.init(app);
        MonitorReporter.logDebug("not_allowed_type", "not in allow_log_type");
        MonitorReporter.reportStatusRate("other_service", 1, null);
        MonitorReporter.reportStatusRate("super_user_session_expired", 1, new JSONObject().put("url", "/a"));

        for (int i = 0; i < 100 && uploads.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, uploads.size());
        JSONObject sent = new JSONObject(uploads.get(0).text());
        assertEquals("super", sent.getJSONObject("header").getString("app_name"));
        assertEquals("/a", sent.getJSONArray("data").getJSONObject(0).getString("url"));

        JSONObject stored = new JSONObject();
        MonitorDb.getInstance(app).loadLogs(stored, 100);
        JSONArray data = stored.getJSONArray("data");
        assertEquals(1, data.length());
        assertEquals("super_user_session_expired", data.getJSONObject(0).getString("service"));
        assertEquals(1, data.getJSONObject(0).getInt("status"));
    }
}
