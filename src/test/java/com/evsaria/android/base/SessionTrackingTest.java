package com.evsaria.android.base;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;

import com.evsaria.android.base.app.AppSessionTracker;
import com.evsaria.standin.StandInRule;
import com.ss.android.common.analytics.EventLogger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13: the session tracker, joined at start, follows the main screen's resume and pause, counts
 * the time in front, and stops the location source when the app quits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameworkTabHost.class, FrameworkTabHost.Spec.class})
public class SessionTrackingTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void trackerFollowsTheMainScreenUntilQuit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AppSessionTracker tracker = AppSessionTracker.getInstance();

        ActivityController<MainActivity> main = MainScreenTest.openMain();
        // resume: the tracker knows the front activity; the location source runs
        assertSame(main.get(), tracker.getCurrentActivity());
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        // the analytics hear the pause as a pause
        List<String> heard = new ArrayList<>();
        EventLogger.setListener((EventLogger.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{EventLogger.Listener.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));
        main.pause();
        assertNull(tracker.getCurrentActivity());
        assertTrue(heard.contains("onPause"));
        assertFalse(heard.contains("onResume"));

        // back in front for less than a second: two seconds more, in the session and in total
        long total = tracker.totalDuration;
        long session = tracker.sessionDuration;
        main.resume();
        main.pause();
        assertEquals(total + 2, tracker.totalDuration);
        assertEquals(session + 2, tracker.sessionDuration);

        // back twice quits: the location source stops
        main.resume();
        main.get().onBackPressed();
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
