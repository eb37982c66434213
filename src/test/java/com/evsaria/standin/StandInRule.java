package com.evsaria.standin;

import com.evsaria.android.utils.url.ApiUrls;
import com.ss.android.socialbase.basenetwork.HttpClient;
import com.ss.ttnet.HostConfig;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;

/**
 * The stand-in server of this test: the one the host's Application started, with fresh tables,
 * before the app's own start. It is stopped after the test.
 */
public class StandInRule extends ExternalResource {
    private static StandInServer started;

    public final StandInServer server = started;

    /**
     * Stops the last start's server and starts a fresh one, pointing the app's hosts at it.
     */
    public static synchronized void startServer() {
        if (started != null) {
            started.stop();
        }
        try {
            started = new StandInServer().start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty(HostConfig.SERVER_PROPERTY, started.url());
    }

    @Override
    protected void after() {
        System.clearProperty(HostConfig.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Stands in for the account's sign-in, which gives the app's session cookie a user. It signs in
     * until two requests in a row reach the same session, so no request of the app's start that
     * went out without a cookie replaces the signed-in one. WebView's cookies, which uploads send,
     * are kept: they name the session the app's start reached, which is the one signed in here.
     */
    public static void signIn(StandInServer server, long userId) throws Exception {
        List<Map<String, Object>> sessions = new CopyOnWriteArrayList<>();
        server.route("test/sign_in/", request -> {
            request.session.put("user_id", userId);
            sessions.add(request.session);
            return StandInServer.map();
        });
        int n;
        int tries = 0;
        do {
            assertTrue("no stable session", tries++ < 50);
            HttpClient.request(ApiUrls.API_HOST + "test/sign_in/").get();
            n = sessions.size();
        } while (n < 2 || sessions.get(n - 1) != sessions.get(n - 2));
    }
}
