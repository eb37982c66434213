/*
 * Drives the browser's JS bridge under Robolectric without running any page script. openPage opens
 * BrowserActivity and starts the page by hand. call hands a message to the WebViewClient the way a
 * page's URL load would, and answer polls the last loaded URL for the matching callback. Callback
 * ids come from a counter that each test instance starts at zero, so no two calls in one test
 * share an id. Only the last loaded URL is visible, so each call is awaited before the next, and
 * reload puts the page URL back before calls whose answer depends on it.
 */
package com.evsaria.android.base.jsbridge;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsaria.android.base.model.ImageModel;
import com.evsaria.android.base.test.JSBridgeActivity;
import com.evsaria.android.web.BrowserActivity;
import com.evsaria.android.web.BrowserFragment;
import com.evsaria.android.web.R;
import com.evsaria.standin.StandInRule;
import com.evsaria.standin.StandInServer;
import com.ss.android.socialbase.launcher.a.LauncherEntry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page calls the bridge by loading a bds://dispatch_message/ URL, as its script does; the
 * answer is the javascript: URL the bridge then loads.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    @Rule
    public final StandInRule standIn = new StandInRule();
    /**
     * Each call increments this before using it, so the first id in a test is "1".
     */
    private int calls;

    /** Opens a page in the browser, as the route does, and lets it start. */
    private WebView openPage(String page) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherEntry entry = LauncherEntry.getInstance(app);
        // Waits for the applog init task for up to about ten seconds: 100 rounds of idling plus a
        // 100 ms sleep. The loop stops early once the task is finished.
        for (int i = 0; i < 100 && !entry.isFinished(com.evsaria.android.shell.R.string.init_applog); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("url", page)).setup().get();
        WebView webView = ((BrowserFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.browser_fragment)).webView;
        // Robolectric's WebView loads no page, so the client's onPageStarted is called by hand
        // with the page URL, as a real load would call it.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
        return webView;
    }

    /**
     * Loads the page again. Robolectric's WebView reports the last URL loaded, the bridge's last
     * javascript: answer included, as the page's URL; a config answered later reads it.
     */
    private static void reload(WebView webView, String page) {
        webView.loadUrl(page);
        // The client hears the page start again, as on a fresh load. The partner test does this
        // before each config call.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
    }

    /** Sends a call from the page; returns its callback id. */
    private String call(WebView webView, String func, JSONObject params) throws Exception {
        String id = String.valueOf(++calls);
        // Builds the fields the bridge reads: the type "call", the callback id it will echo back,
        // the function name and its params.
        JSONObject msg = new JSONObject().put("__msg_type", "call").put("__callback_id", id)
                .put("func", func).put("params", params);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "bds://dispatch_message/?message=" + URLEncoder.encode(msg.toString(), "UTF-8")));
        return id;
    }

    /** The answer to the call, waiting for it while the app works. */
    private static JSONObject answer(WebView webView, String id) throws Exception {
        // Each answer is one javascript: URL that calls this function with the JSON message as its
        // only argument.
        String prefix = "javascript:JSBridge._handleMessageFromApp(";
        // Polls 100 times, about ten seconds in all. Idling delivers answers posted to the main
        // looper, and the sleep gives background work time to finish.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url.startsWith(prefix)) {
                // Cuts off the prefix and the closing parenthesis, leaving only the JSON object.
                JSONObject msg = new JSONObject(url.substring(prefix.length(), url.length() - 1));
                // A URL is accepted only if it is a callback carrying this call's id. An older
                // answer or another call's answer is skipped, and the loop keeps polling.
                if ("callback".equals(msg.getString("__msg_type")) && id.equals(msg.getString("__callback_id"))) {
                    return msg.getJSONObject("__params");
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no answer to call " + id);
    }

    @Test
    public void callsAnsweredByTheirModules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebView webView = openPage("https://m.host.example/h5/page/");

        // A page on the app's own host gets code 0 together with the app id and platform.
        JSONObject appInfo = answer(webView, call(webView, "BDSWebApp.appInfo", new JSONObject()));
        assertEquals(0, appInfo.getInt("code"));
        assertEquals("1319", appInfo.getString("aid"));
        assertEquals("android", appInfo.getString("device_platform"));

        assertEquals(0, answer(webView, call(webView, "BDSWebUtils.toast", new JSONObject().put("message", "Saved"))).getInt("code"));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.evsaria.android.uikit.R.id.text);
        assertEquals("Saved", toast.getText().toString());
        // A toast call with no message answers code 2.
        assertEquals(2, answer(webView, call(webView, "BDSWebUtils.toast", new JSONObject())).getInt("code"));

        JSONObject event = new JSONObject().put("eventName", "h5_click").put("params", new JSONObject().put("from", "page"));
        assertEquals(0, answer(webView, call(webView, "BDSWebLog.sendLog", event)).getInt("code"));
        for (int i = 0; i < 100 && standIn.server.posted("service/2/app_log/").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(standIn.server.posted("service/2/app_log/").get(0).text().contains("h5_click"));

        assertEquals(0, answer(webView, call(webView, "BDSWebRouter.openSchema",
                new JSONObject().put("schema", "bds://profile/test/jsbridge"))).getInt("code"));
        // getNextStartedActivity removes this intent from the started queue, so the gallery check
        // below reads its own intent.
        assertEquals(JSBridgeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        JSONObject image = new JSONObject().put("uri", "img/1").put("width", 100).put("height", 80)
                .put("url_list", new JSONArray().put(new JSONObject().put("url", standIn.server.url() + "/img/1.jpg")));
        // Two copies of one image and index 1. The intent must carry both images and position 1,
        // and the enter_from in the gd_ext_json string must reach the app-log bundle.
        JSONObject gallery = new JSONObject().put("images", new JSONArray().put(image).put(image)).put("index", 1)
                .put("gd_ext_json", "{\"enter_from\":\"h5\"}");
        assertEquals(0, answer(webView, call(webView, "BDSWebGallery.gallery", gallery)).getInt("code"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The data string is compared after "bds:" is put in front, so it must read
        // //image/gallery.
        assertEquals("bds://image/gallery", "bds:" + intent.getDataString());
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(2, ((List<ImageModel>) intent.getSerializableExtra("images")).size());
        assertEquals("h5", intent.getBundleExtra("__bundle_app_log_key_").getString("enter_from"));

        JSONObject user = answer(webView, call(webView, "BDSWebUser.userInfo", new JSONObject()));
        assertEquals(0, user.getInt("code"));
        // No one has signed in during this test, so is_login is false.
        assertFalse(user.getBoolean("is_login"));

        // A module the bridge does not know answers code 1.
        assertEquals(1, answer(webView, call(webView, "BDSWebNope.nothing", new JSONObject())).getInt("code"));
    }

    /** Modules that answer later: the network fetch and the confirm box. */
    @Test
    public void callsAnsweredLater() throws Exception {
        WebView webView = openPage("https://m.host.example/h5/page/");
        JSONObject fetch = new JSONObject().put("url", "https://api.app.example/bds/exception/postlog/")
                .put("method", "POST").put("params", new JSONObject().put("a", "1"))
                .put("data", new JSONObject().put("b", "2"));
        JSONObject fetched = answer(webView, call(webView, "BDSWebNetwork.fetch", fetch));
        assertEquals(0, fetched.getInt("code"));
        // The server's JSON reply comes back under response.
        assertEquals(0, fetched.getJSONObject("response").getInt("status_code"));
        StandInServer.Request posted = standIn.server.posted("bds/exception/postlog/").get(0);
        assertEquals("1", posted.params.get("a"));
        assertEquals("2", posted.params.get("b"));
        // A URL that cannot be parsed answers code 1 and carries no response field.
        JSONObject failed = answer(webView, call(webView, "BDSWebNetwork.fetch", new JSONObject().put("url", "not a url")));
        assertEquals(1, failed.getInt("code"));
        assertFalse(failed.has("response"));

        // The confirm box answers only after a button is pressed. So the id is kept, and the
        // looper is idled so the dialog shows before the click.
        String id = call(webView, "BDSWebUtils.messageBox", new JSONObject().put("message", "Leave?"));
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Leave?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject confirmed = answer(webView, id);
        assertEquals(0, confirmed.getInt("code"));
        // is_confirm arrives as the string "true", not as a boolean.
        assertEquals("true", confirmed.getString("is_confirm"));
    }

    /**
     * A page outside the app's domains may call only what its client's config grants it; the
     * config comes from the server the first time and is kept.
     */
    @Test
    public void configGrantsAPartnerPageItsCalls() throws Exception {
        String page = "https://partner.example/event/";
        WebView webView = openPage(page);
        // Before any config, appInfo from a partner host answers code 1.
        assertEquals(1, answer(webView, call(webView, "BDSWebApp.appInfo", new JSONObject())).getInt("code"));

        // Makes the page URL the last loaded URL again, in place of the previous javascript:
        // answer, so config reads the partner host.
        reload(webView, page);
        // config with client_id "someone" answers 0.
        assertEquals(0, answer(webView, call(webView, "config", new JSONObject().put("client_id", "someone"))).getInt("code"));
        reload(webView, page);
        assertEquals(1, answer(webView, call(webView, "config", new JSONObject().put("client_id", "partner_demo"))).getInt("code"));
        // After the partner_demo config, appInfo answers 0 on the same page, while openSchema to
        // //webview still answers 1.
        assertEquals(0, answer(webView, call(webView, "BDSWebApp.appInfo", new JSONObject())).getInt("code"));
        assertEquals(1, answer(webView, call(webView, "BDSWebRouter.openSchema", new JSONObject().put("schema", "//webview"))).getInt("code"));
        // A second config for the same client answers 1.
        assertEquals(1, answer(webView, call(webView, "config", new JSONObject().put("client_id", "partner_demo"))).getInt("code"));

        WebView own = openPage("https://m.host.example/h5/page/");
        // On the app's own host, a config call using the key clientID answers 1.
        assertEquals(1, answer(own, call(own, "config", new JSONObject().put("clientID", "any"))).getInt("code"));
    }
}
