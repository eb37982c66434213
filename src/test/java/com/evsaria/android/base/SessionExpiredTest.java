package com.evsaria.android.base;

import android.app.Application;
import android.widget.TextView;

import com.evsaria.android.shell.R;
import com.evsaria.android.utils.url.ApiUrls;
import com.evsaria.standin.StandInRule;
import com.evsaria.standin.StandInServer;
import com.ss.android.socialbase.basenetwork.HttpClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.evsaria.android.shell.ShellApplicationTest.awaitTasks;
import static org.junit.Assert.assertEquals;

/**
 * J16: a reply whose status_code says the session expired reaches the account service, which
 * drops the session and tells the user; any other status does not.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiredTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void expiredSessionRefreshesTheAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Blocks until the network init task is done, so the requests below go through the app's
        // configured client.
        awaitTasks(app, R.string.init_network);
        standIn.server.route("bds/test/refused/", request -> {
            throw new StandInServer.Refusal(11001, "refused");
        });
        standIn.server.route("bds/test/expired/", request -> {
            throw new StandInServer.Refusal(11002, "session expired");
        });

        HttpClient.with(ApiUrls.API_HOST + "bds/test/refused/").doGet();
        ShadowLooper.idleMainLooper();
        // The count is read only after idling, so zero means the first refusal led to no toast at
        // all.
        assertEquals(0, ShadowToast.shownToastCount());

        HttpClient.with(ApiUrls.API_HOST + "bds/test/expired/").doGet();
        ShadowLooper.idleMainLooper();
        // The toast uses a custom view, so its text is read from that view's text field.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(com.evsaria.android.uikit.R.id.text);
        assertEquals("登录状态过期，请重新登录", text.getText().toString());
    }
}
