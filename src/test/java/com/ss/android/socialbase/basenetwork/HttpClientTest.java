/*
 * HttpClient and HttpService run against the server from StandInRule. A GET must parse the reply
 * envelope and copy the server's session cookie into WebView's CookieManager. A POST must send
 * form params plus common params the test never passes, and a cookie set only in WebView. A 404
 * must throw an HttpException carrying the status, and a refusal code from the server must reach
 * the result callback set on NetworkConfigImpl.
 */
package com.ss.android.socialbase.basenetwork;

import android.webkit.CookieManager;

import com.evsaria.android.shell.network.NetworkConfigImpl;
import com.evsaria.android.utils.url.ApiUrls;
import com.evsaria.standin.StandInRule;
import com.evsaria.standin.StandInServer;
import com.ss.android.socialbase.basenetwork.model.HttpException;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The app's start (ShellApplication's init_network task) sets up the client these requests use. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void getReadsTheEnvelopeAndKeepsTheSessionCookieForWebView() throws Exception {
        JSONObject reply = new JSONObject(HttpClient.with(ApiUrls.API_HOST + "service/settings/v2/")
                .params(Collections.singletonMap("default", "1")).execute());

        assertEquals(0, reply.getInt("status_code"));
        assertEquals(7, reply.getJSONObject("data").getJSONObject("default")
                .getJSONObject("bds_item_text_lines").getInt("limit_lines"));
        // The session cookie comes from the server's reply, so this shows that the client writes
        // its cookies into WebView's store.
        assertTrue(CookieManager.getInstance().getCookie(ApiUrls.API_HOST).startsWith(StandInServer.SESSION_COOKIE + "="));
    }

    @Test
    public void postSendsFormCommonParamsAndWebViewCookie() throws Exception {
        // The cookie exists only in WebView's store, so its presence at the check further down
        // shows that the client reads cookies from there.
        CookieManager.getInstance().setCookie(ApiUrls.API_HOST, "sessionid=web");

        JSONObject reply = new JSONObject(HttpClient.create(ApiUrls.API_HOST + "bds/exception/postlog/")
                .params(Collections.singletonMap("exception_log", "origin did: 1, latest did: 2")).post());

        assertEquals("success", reply.getString("message"));
        StandInServer.Request posted = standIn.server.posted("bds/exception/postlog/").get(0);
        assertEquals("POST", posted.method);
        assertEquals("origin did: 1, latest did: 2", posted.params.get("exception_log"));
        // aid is not among the params the test sends, so it can only come from the common params
        // the client adds.
        assertEquals("1319", posted.params.get("aid"));
        assertTrue(posted.headers.getFirst("Cookie").contains("sessionid=web"));
    }

    @Test
    public void httpErrorsThrowAndRefusalsReachTheResultCallback() throws Exception {
        try {
            HttpClient.create(ApiUrls.API_HOST + "bds/no/such/path/").get();
            // Reaching fail() means the 404 did not throw.
            fail();
        } catch (HttpException e) {
            assertEquals(404, e.getStatusCode());
        }

        standIn.server.route("bds/expired/", request -> {
            throw new StandInServer.Refusal(11002, "session expired");
        });
        // A one-element array lets the lambda write the status that the test reads afterwards.
        int[] status = {0};
        NetworkConfigImpl.setResultCallback((request, costTime, statusCode, message) -> status[0] = statusCode);
        HttpService.with(ApiUrls.API_HOST + "bds/expired/").doPost();
        // The callback is static, so it is cleared right after the call to keep it out of later
        // tests.
        NetworkConfigImpl.setResultCallback(null);
        assertEquals(11002, status[0]);
    }
}
