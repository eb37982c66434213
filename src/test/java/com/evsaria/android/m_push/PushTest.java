/*
 * Robolectric tests that run the push path end to end. startRegistered opens the app from its
 * splash screen and polls until the push SDK holds this application and the rule's server lists
 * this device under this package. push adds a row to the server's push_messages table, waits for
 * the service the SDK starts, and runs MessageHandler with that intent. The tests then check the
 * notification, its click through JumpSchemaActivity, the in-app alert, the periodic sync account
 * and the HTTP monitor settings, all polling through waitFor, which idles the main looper between
 * checks.
 */
package com.evsaria.android.m_push;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.android.m_pushui.JumpSchemaActivity;
import com.evsaria.android.shell.R;
import com.evsaria.standin.StandInRule;
import com.ss.android.common.applog.AppLog;
import com.ss.android.pushmanager.setting.PushMultiProcessSharedProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.evsaria.android.shell.ShellApplicationTest.awaitTasks;
import static com.evsaria.standin.StandInServer.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14 to J19 and J23: push from the app's start to the notification, its click and the in-app
 * alert, the sync account and the HTTP monitor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {com.evsaria.android.base.FrameworkTabHost.class, com.evsaria.android.base.FrameworkTabHost.Spec.class})
public class PushTest {
    // Gives each test a server whose tables (push_devices, push_messages, push_clicks) the tests
    // fill and read.
    @Rule
    public final StandInRule standIn = new StandInRule();

    // Robolectric's application for the current test; started services and activities are all read
    // from its shadow.
    private final Application app = RuntimeEnvironment.getApplication();

    // Checks the condition once, then up to 100 more times after idling the main looper and
    // sleeping 100 ms, so it gives up after about ten seconds.
    private void waitFor(Callable<Boolean> done) throws Exception {
        boolean met = done.call();
        for (int i = 0; i < 100 && !met; i++) {
            // Idling runs main-thread work the SDK has posted, and the sleep gives its background
            // threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            met = done.call();
        }
        // The failure message lists what is left in push_messages, which shows a message the SDK
        // never fetched.
        assertTrue("left " + standIn.server.table("push_messages"), met);
    }

    /** Starts the app from its launcher screen and waits until the push SDK has registered this device. */
    private void startRegistered() throws Exception {
        // The start task named by init_applog must finish before the splash opens, since the
        // registration check below reads AppLog.getDeviceId().
        awaitTasks(app, R.string.init_applog);
        Robolectric.buildActivity(com.evsaria.android.superb.SplashActivity.class).setup();
        // Clears what the splash started so the tests' later getNextStartedActivity calls see only
        // what they cause.
        shadowOf(app).clearNextStartedActivities();
        // the SDK outlives an earlier test's app: wait until this app's start has handed it over
        waitFor(() -> com.ss.android.pushmanager.client.MessageAppManager.inst().getContext() == app);
        // Registration counts only when a row's device_id equals a non-empty AppLog device id; the
        // first such row decides, and it must name this package.
        waitFor(() -> {
            for (Map<String, Object> device : standIn.server.table("push_devices")) {
                if (!AppLog.getDeviceId().isEmpty() && AppLog.getDeviceId().equals(device.get("device_id"))) {
                    return app.getPackageName().equals(device.get("package"));
                }
            }
            return false;
        });
    }

    /** Posts a push on the server and runs the MessageHandler the SDK starts with it. */
    private void push(String payload) throws Exception {
        // Adding the row is all the test does to send; it then waits for the service the SDK
        // starts instead of calling the handler itself.
        standIn.server.table("push_messages").add(map("type", 1, "message", payload, "from", 1, "extra", ""));
        // One-element array so the lambda can hand back the intent it found.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            started[0] = shadowOf(app).getNextStartedService();
            return started[0] != null;
        });
        // The started service must be MessageHandler, and it is built with that very intent so the
        // handler sees the SDK's extras.
        assertEquals(MessageHandler.class.getName(), started[0].getComponent().getClassName());
        // Flags 0 and start id 1; idling afterwards runs what the handler posted to the main
        // thread.
        Robolectric.buildService(MessageHandler.class, started[0]).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverPushBecomesNotificationWhoseClickOpensItsRoute() throws Exception {
        // The bytes served for the sound path must later equal the cache file, which proves the
        // sound was downloaded.
        byte[] sound = "RIFF-sound".getBytes(StandardCharsets.UTF_8);
        standIn.server.route("sounds/ding.wav", request -> sound);
        startRegistered();
        // J18: the keep-alive account, syncing every 15 minutes
        Account account = AccountManager.get(app).getAccountsByType(app.getPackageName())[0];
        assertEquals(app.getString(R.string.app_name), account.name);
        String authority = new PushAccountProvider().getSyncAuthority();
        assertEquals(1, ContentResolver.getIsSyncable(account, authority));
        assertTrue(ContentResolver.getSyncAutomatically(account, authority));
        // 900 seconds is the 15 minutes; only the first periodic sync is checked.
        assertEquals(900, ContentResolver.getPeriodicSyncs(account, authority).get(0).period);

        // Id 7 becomes the notification id under the app_notify tag and later the click's rule_id;
        // the sound_url path matches the route registered above.
        push("{\"id\":7,\"title\":\"New reply\",\"text\":\"Ben answered you\",\"alert_type\":1,\"sound\":1,"
                + "\"sound_url\":\"https://sound.app.example/sounds/ding.wav\","
                + "\"open_url\":\"bds://user/my_notification?source=push\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] shown = new Notification[1];
        // The assignment inside the lambda keeps the notification for the checks below.
        waitFor(() -> (shown[0] = shadowOf(manager).getNotification("app_notify", 7)) != null);
        assertEquals("New reply", shadowOf(shown[0]).getContentTitle().toString());
        assertEquals("Ben answered you", shadowOf(shown[0]).getContentText().toString());
        // the custom sound was fetched into the cache first
        assertArrayEquals(sound, Files.readAllBytes(new File(app.getExternalCacheDir(), "push_sound").toPath()));
        // Masking with DEFAULT_SOUND checks the bit is set alongside the fetched custom sound.
        assertEquals(Notification.DEFAULT_SOUND, shown[0].defaults & Notification.DEFAULT_SOUND);

        // J17: the click goes through JumpSchemaActivity to the route, and the click is reported
        Intent click = shadowOf(shown[0].contentIntent).getSavedIntent();
        // Resolving through the package manager checks that the click intent matches
        // JumpSchemaActivity's manifest entry, not just its class.
        assertEquals(JumpSchemaActivity.class.getName(),
                app.getPackageManager().resolveActivity(click, 0).activityInfo.name);
        Robolectric.buildActivity(JumpSchemaActivity.class, click).setup();
        assertEquals("com.evsaria.android.m_message.MessageActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The click report arrives asynchronously, so the push_clicks row is polled; its rule_id
        // is compared as the string "7".
        waitFor(() -> !standIn.server.table("push_clicks").isEmpty());
        assertEquals("7", standIn.server.table("push_clicks").get(0).get("rule_id"));
    }

    @Test
    public void imageTypeChoosesTheNotificationLayout() throws Exception {
        startRegistered();
        // image_type 1 is expected to add a big view with the full-screen layout and keep the
        // standard one collapsed; image_type 2 gives only the standard layout.
        push("{\"id\":11,\"title\":\"Full\",\"text\":\"Wide\",\"alert_type\":1,\"image_type\":1}");
        push("{\"id\":12,\"title\":\"Plain\",\"text\":\"Small\",\"alert_type\":1,\"image_type\":2}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Read without waiting, relying on push having idled the main looper after each handler
        // run.
        Notification full = shadowOf(manager).getNotification("app_notify", 11);
        assertEquals(com.evsaria.android.m_pushui.R.layout.push_full_screen_notication, full.bigContentView.getLayoutId());
        assertEquals(com.evsaria.android.m_pushui.R.layout.push_standard_notification, full.contentView.getLayoutId());
        Notification standard = shadowOf(manager).getNotification("app_notify", 12);
        assertEquals(com.evsaria.android.m_pushui.R.layout.push_standard_notification, standard.contentView.getLayoutId());
        assertNull(standard.bigContentView);
    }

    @Test
    public void unroutableClickWithNoScreenStartsTheLauncher() throws Exception {
        // Only init_applog runs here, with no startRegistered, so no screen of the app is open
        // when the click arrives.
        awaitTasks(app, R.string.init_applog);
        Intent click = new Intent("com.evsaria.android.superb.launch", Uri.parse("market://details"));
        ActivityController<JumpSchemaActivity> jump = Robolectric.buildActivity(JumpSchemaActivity.class, click).setup();
        // JumpSchemaActivity finishes itself during setup when it cannot route the uri.
        assertTrue(jump.get().isFinishing());
        // The launcher start is read only after the activity has gone through the rest of its
        // lifecycle.
        jump.pause().stop().destroy();
        Intent launcher = shadowOf(app).getNextStartedActivity();
        // Compared with the package's launch intent, so the test follows whatever activity the
        // manifest marks as launcher.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                launcher.getComponent());
    }

    @Test
    public void pushInTheAppIsAnAlertAndAnOpenedPushStartsTheApp() throws Exception {
        startRegistered();
        // Opens the home screen so a screen of the app is in front when the push arrives.
        Activity main = com.evsaria.superb.feedui.FeedHomeTest.startHome();
        // J23: alert_type 0 with a screen open: an alert on that screen instead of a notification
        push("{\"id\":8,\"text\":\"Ann liked your post\",\"alert_type\":0,\"open_url\":\"bds://user/profile?user_id=1\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification under id 8 shows the alert took its place.
        assertNull(shadowOf(manager).getNotification("app_notify", 8));
        ViewGroup content = main.findViewById(android.R.id.content);
        // The alert is taken to be the last child added to the content frame.
        View alert = content.getChildAt(content.getChildCount() - 1);
        assertTrue(com.evsaria.superb.feedui.FeedHomeTest.texts(alert).contains("Ann liked your post"));
        // Clears earlier starts so the next started activity is the one the alert's click caused.
        shadowOf(app).clearNextStartedActivities();
        alert.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.evsaria.android.superb.launch", opened.getAction());
        assertEquals("bds://user/profile?user_id=1", opened.getDataString());
        // -1 means the click also removed the alert from the content frame.
        assertEquals(-1, content.indexOfChild(alert));

        // J16: a push the SDK showed itself and the user opened starts the app at its url
        standIn.server.table("push_messages").add(map("type", 9, "opened", true, "extra", "",
                "message", "{\"id\":9,\"open_url\":\"bds://main/home\"}"));
        // For this row marked opened the test runs no MessageHandler; it only waits for the app's
        // activity start.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("com.evsaria.android.superb.launch", started[0].getAction());
        assertEquals("bds://main/home", started[0].getDataString());
        // The message id arrives as a long extra; the default 0 would mean it is absent.
        assertEquals(9, started[0].getLongExtra("id", 0));
    }

    @Test
    public void httpMonitorFollowsItsSettings() throws Exception {
        startRegistered();
        // freePort closes its socket before returning, so another process may take the port before
        // the monitor binds it.
        int port = freePort();
        // Both settings go through the multi-process provider; idling the main looper lets the app
        // react to the change.
        PushMultiProcessSharedProvider.putBoolean(app, "allow_http_monitor", true);
        PushMultiProcessSharedProvider.putInt(app, "http_monitor_port", port);
        shadowOf(Looper.getMainLooper()).idle();
        // A 404 for /net shows that something answers on that port.
        assertTrue(get(port).startsWith("HTTP/1.1 404"));

        // switched off: the port change stops the old server and starts none
        int next = freePort();
        PushMultiProcessSharedProvider.putBoolean(app, "allow_http_monitor", false);
        PushMultiProcessSharedProvider.putInt(app, "http_monitor_port", next);
        shadowOf(Looper.getMainLooper()).idle();
        // Polled because stopping the old server may lag; neither port may still answer with the
        // monitor's reply.
        waitFor(() -> !serves(port) && !serves(next));
    }

    /** Whether the monitor answers on the port; another process may have taken it since. */
    private static boolean serves(int port) throws IOException {
        try {
            // True only when the reply holds the monitor's "no page /net" text; a refused
            // connection means not serving, and other IO errors propagate.
            return get(port).contains("no page /net");
        } catch (ConnectException refused) {
            return false;
        }
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port, bound to loopback with a backlog of 1.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private static String get(int port) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            // A bare request line with no headers; readAllBytes then blocks until the server
            // closes the connection.
            socket.getOutputStream().write("GET /net HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            InputStream in = socket.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
