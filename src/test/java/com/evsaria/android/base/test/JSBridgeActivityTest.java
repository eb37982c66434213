package com.evsaria.android.base.test;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.evsaria.android.base.R;
import com.evsaria.android.web.BrowserFragment;
import com.evsaria.router.Router;
import com.evsaria.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JSBridgeActivityTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void routeOpensTheScreenThatLoadsTheTypedUrl() {
        Application app = RuntimeEnvironment.getApplication();
        // navigate() returns true when the route resolves; the resulting start is read from the
        // application's recorded intents.
        assertTrue(Router.open(app, "//profile/test/jsbridge").navigate());
        Intent intent = shadowOf(app).getNextStartedActivity();
        JSBridgeActivity activity = Robolectric.buildActivity(JSBridgeActivity.class, intent).setup().get();

        String page = standIn.server.url() + "/web_proto/user_privacy/";
        ((EditText) activity.findViewById(R.id.profile_et_input)).setText(page);
        activity.findViewById(R.id.profile_btn_jsbridge).performClick();
        // The fragment in the screen's web container exposes its WebView, whose shadow records
        // loads.
        WebView webView = ((BrowserFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.profile_fl_jsbridge_web)).webView;
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }
}
