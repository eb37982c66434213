package com.evsaria.android.shell.launch;

import android.app.Application;

import com.evsaria.android.shell.appinfo.AppInfo;
import com.evsaria.frameworks.core.monitor.MonitorDb;
import com.ss.ttnet.HostConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MonitorReporterTest {
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(HostConfig.SERVER_PROPERTY);
        server.stop(0);
    }

    @Test
    public void reportIsFilteredBySettingsStoredAndKeptAfterFailedUpload() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/monitor/appmonitor/v2/settings", exchange -> reply(exchange, 200,
                "{\"data\":{\"allow_service_name\":{\"super_user_session_expired\":1},\"monitor_encrypt_switch\":false}}"));
        server.createContext("/monitor/collect/", exchange -> {
            uploads.add(read(exchange));
            reply(exchange, 500, "");
        });
        server.start();
        System.setProperty(HostConfig.SERVER_PROPERTY,
                "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        AppInfo.create(new AppInfo.Builder().setApplication(app));

        MonitorReporter.init(app);
        MonitorReporter.logDebug("debug_load_more", "not in allow_log_type");
        MonitorReporter.reportStatusRate("other_service", 1, null);
        MonitorReporter.reportStatusRate("super_user_session_expired", 1, new JSONObject().put("url", "/a"));

        for (int i = 0; i < 100 && uploads.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, uploads.size());
        JSONObject sent = new JSONObject(uploads.get(0));
        assertEquals("super", sent.getJSONObject("header").getString("app_name"));
        assertEquals("/a", sent.getJSONArray("data").getJSONObject(0).getString("url"));

        JSONObject stored = new JSONObject();
        MonitorDb.getInstance(app).loadLogs(stored, 100);
        JSONArray data = stored.getJSONArray("data");
        assertEquals(1, data.length());
        assertEquals("super_user_session_expired", data.getJSONObject(0).getString("service"));
        assertEquals(1, data.getJSONObject(0).getInt("status"));
    }

    private static String read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
