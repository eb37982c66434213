/*
 * Robolectric test that the video settings come from the server's settings once the app's settings
 * service fetches them. It sets the off-Wi-Fi autoplay flag in the "app" group and two values
 * under bds_settings in the "default" group, waits for the shell's applog init task, initialises
 * AppLog, and polls until the flag reaches the settings proxy. It then reads the three values back
 * through VideoPlayerManager's getters.
 */
package com.evsaria.android.base.video;

import android.app.Application;

import com.evsaria.android.base.app.settings.SettingsProvider;
import com.evsaria.android.shell.R;
import com.evsaria.android.shell.ShellApplicationTest;
import com.evsaria.standin.StandInRule;
import com.evsaria.superb.video.VideoPlayerManager;
import com.ss.android.common.applog.AppLog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoSettingsAtStartTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * The video settings the app reads come from the settings service set up at start, with the
     * server's values once fetched: autoplay off Wi-Fi, and the saved-position thresholds in the
     * bds_settings group.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void videoSettingsAreReadFromTheServersSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((Map<String, Object>) standIn.server.settings.get("app")).put("auto_play_video_not_wifi", true);
        // The two thresholds live in the bds_settings map inside the server's "default" group, not
        // at top level.
        Map<String, Object> bds = (Map<String, Object>) ((Map<String, Object>) standIn.server.settings.get("default")).get("bds_settings");
        bds.put("bds_video_duration_reset", 8);
        // 8 and 30 differ, so each getter below is tied to its own key.
        bds.put("bds_video_duration_total", 30);

        ShellApplicationTest.awaitTasks(app, R.string.init_applog);
        // Called after the applog init task; the test relies on this for the server's settings to
        // be fetched.
        AppLog.init(app, true, null);
        // Polls up to 200 rounds of 25 ms, running main-thread work each time, until the fetched
        // flag is visible.
        for (int i = 0; i < 200 && !SettingsProvider.getProxy().getValue("auto_play_video_not_wifi", false); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        VideoPlayerManager settings = VideoPlayerManager.getInstance();
        // isPlaying is expected to reflect auto_play_video_not_wifi, set to true above.
        assertTrue(settings.isPlaying());
        // getCurrentPosition returns bds_video_duration_reset (8) and getDuration returns
        // bds_video_duration_total (30).
        assertEquals(8, settings.getCurrentPosition());
        assertEquals(30, settings.getDuration());
    }
}
