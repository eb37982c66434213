/*
 * Waits for the app's launch tasks to mark the init_applog step done. It then opens a browser page
 * and checks that the WebViewClient answers requests from files in the WebOfflineManager's channel
 * folder. A page with a file there gets an HTML response built from that file; a page without one
 * gets null.
 */
package com.evsaria.android.web.gecko;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evsaria.android.web.BrowserActivity;
import com.evsaria.android.web.BrowserFragment;
import com.evsaria.android.web.R;
import com.evsaria.standin.StandInRule;
import com.ss.android.socialbase.launcher.a.LauncherEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebOfflineStartTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * Once AppLog is ready (the first screen's launch), the web start-up sets up the offline
     * package folder and checks Gecko; a page's file kept there is then served without the network.
     */
    @Test
    public void webStartUpServesOfflinePages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherEntry entry = LauncherEntry.getInstance(app);
        // Polls up to 100 times, about ten seconds, running main-looper work between sleeps so
        // tasks that return to the main thread can finish. If the step never finishes, the loop
        // just ends and the checks below decide.
        for (int i = 0; i < 100 && !entry.isFinished(com.evsaria.android.shell.R.string.init_applog); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        String page = "https://h5.app.example/web_proto/user_agreement/";
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("url", page)).setup().get();

        // getChannel answers the folder's path, which already exists once the browser has been set
        // up.
        File folder = new File(WebOfflineManager.getInstance().getChannel(app));
        assertTrue(folder.isDirectory());
        // Files are kept under the host and then the URL path, so the page .../user_agreement/
        // maps to .../user_agreement/index.html.
        File kept = new File(folder, "h5.app.example/web_proto/user_agreement/index.html");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), "<html>kept</html>".getBytes(StandardCharsets.UTF_8));

        WebView webView = ((BrowserFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.browser_fragment)).webView;
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, page);
        assertEquals("text/html", response.getMimeType());
        assertEquals("<html>kept</html>", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));
        // A page with no kept file is not intercepted, so null lets the WebView load it from the
        // network.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView,
                "https://h5.app.example/web_proto/user_privacy/"));
    }
}
