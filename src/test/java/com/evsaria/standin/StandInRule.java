package com.evsaria.standin;

import android.webkit.CookieManager;

import com.evsaria.android.utils.url.ApiUrls;
import com.ss.android.socialbase.basenetwork.HttpClient;
import com.ss.ttnet.HostConfig;

import org.junit.rules.ExternalResource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;

/**
 * Starts a fresh stand-in server for each test and points the app's hosts at it.
 */
public class StandInRule extends ExternalResource {
    public final StandInServer server = new StandInServer();

    @Override
    protected void before() throws Throwable {
        server.start();
        System.setProperty(HostConfig.SERVER_PROPERTY, server.url());
    }

    @Override
    protected void after() {
        System.clearProperty(HostConfig.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Stands in for the account's sign-in, which gives the app's session cookie a user. It signs in
     * until two requests in a row reach the same session, so no request of the app's start that
     * went out without a cookie replaces the signed-in one. The app's own cookie store can still
     * name a session after WebView's cookies are cleared, so the session reached is what counts.
     */
    public static void signIn(StandInServer server, long userId) throws Exception {
        // The cookie of an earlier test's server names no session on this one.
        CookieManager.getInstance().removeAllCookies(null);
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
