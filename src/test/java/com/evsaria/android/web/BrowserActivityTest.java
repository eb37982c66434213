/*
 * Tests BrowserActivity in Robolectric against pages on the StandInRule's local server. It covers
 * how the activity is opened, what it loads and titles, and how its clients answer links and
 * geolocation. It also checks what the activity sends the page's bridge on pause and resume, and
 * how back behaves. The shadow WebView records each loaded URL, which is how lastMessage reads the
 * app's last bridge call.
 */
package com.evsaria.android.web;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evsaria.android.base.test.JSBridgeActivity;
import com.evsaria.router.Router;
import com.evsaria.standin.StandInRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    static WebView webViewOf(BrowserActivity activity) {
        // The WebView lives in the BrowserFragment placed in the R.id.browser_fragment container,
        // and its field is read directly.
        return ((BrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.browser_fragment)).webView;
    }

    /**
     * The message the page's bridge script last got from the app.
     */
    static JSONObject lastMessage(WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:JSBridge._handleMessageFromApp(";
        // The app reaches the page by loading a javascript: URL that calls the bridge with one
        // JSON argument. The URL itself serves as the failure message.
        assertTrue(url, url.startsWith(prefix) && url.endsWith(")"));
        // Cuts the prefix and the closing parenthesis, leaving just the argument to parse.
        return new JSONObject(url.substring(prefix.length(), url.length() - 1));
    }

    @Test
    public void routeOpensTheBrowserOnTheGivenUrl() {
        Application app = RuntimeEnvironment.getApplication();
        String page = standIn.server.url() + "/web_proto/user_agreement/";
        // Encoding keeps the page's own slashes and any query inside the route's url parameter.
        assertTrue(Router.open(app, "//webview?url=" + Uri.encode(page)).navigate());
        // The router only starts the activity, so the test builds it from the intent it captured.
        Intent intent = shadowOf(app).getNextStartedActivity();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView webView = webViewOf(activity);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        TextView title = activity.findViewById(R.id.title);
        // Until a page finishes, the title bar shows the default browser title string.
        assertEquals(activity.getString(R.string.web_ss_title_browser), title.getText().toString());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        // After onPageFinished the bar takes the WebView's title.
        assertEquals(webView.getTitle(), title.getText().toString());
    }

    /**
     * An explicit intent gives the page as its data, a title extra stays; a URL that is not a web
     * page closes the browser at once.
     */
    @Test
    public void explicitIntentsAndNonWebUrls() {
        Application app = RuntimeEnvironment.getApplication();
        String page = standIn.server.url() + "/bds_web_proto/complanit_guide/";
        Intent intent = new Intent(app, BrowserActivity.class).setData(Uri.parse(page)).putExtra("title", "Guide");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView webView = webViewOf(activity);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        // The title extra outlasts onPageFinished, unlike the default title.
        assertEquals("Guide", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        Intent other = new Intent(app, BrowserActivity.class).setData(Uri.parse("file:///sdcard/page.html"));
        // A file URL makes the activity finish within setup.
        assertTrue(Robolectric.buildActivity(BrowserActivity.class, other).setup().get().isFinishing());
    }

    /**
     * Inside the page: bds:// links go to the router, other links load; the page hears when it is
     * hidden and shown again; back walks its history before closing; geolocation is asked first.
     */
    @Test
    public void pageLinksVisibilityBackAndGeolocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String page = standIn.server.url() + "/web_proto/community_convention/";
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("url", page)).setup();
        BrowserActivity activity = controller.get();
        WebView webView = webViewOf(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "bds://profile/test/jsbridge"));
        assertEquals(JSBridgeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // False leaves an http page on the same server for the WebView to load.
        assertFalse(client.shouldOverrideUrlLoading(webView, standIn.server.url() + "/web_proto/user_privacy/"));

        // Pausing tells the page through the bridge with event pageVisibility and visible false.
        // Resuming sends visible true.
        controller.pause();
        JSONObject event = lastMessage(webView);
        assertEquals("pageVisibility", event.getString("__event_id"));
        assertFalse(event.getJSONObject("__params").getBoolean("visible"));
        controller.resume();
        assertTrue(lastMessage(webView).getJSONObject("__params").getBoolean("visible"));

        // An array, so the anonymous callback can write the result.
        final boolean[] allowed = {false};
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(page,
                new GeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String origin, boolean allow, boolean retain) {
                        // Counts as granted only if the permission is both allowed and retained.
                        allowed[0] = allow && retain;
                    }
                });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted, after which the callback has been called.
        ShadowLooper.idleMainLooper();
        assertTrue(allowed[0]);

        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        // With history, back goes back once in the WebView and leaves the activity open. Without
        // history, back finishes it.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
