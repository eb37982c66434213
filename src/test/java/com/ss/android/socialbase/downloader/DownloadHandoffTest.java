/*
 * A download through Downloader must use the HTTP client set up by the app's init_network start-up
 * task. The test serves 300 KiB of seeded random bytes on a recorded route and polls the launcher
 * until that task has finished. It then downloads into a cache subfolder with a main-thread
 * listener, and checks the events, the last progress value, the target path, the file bytes, and
 * the single request with its common device_platform param.
 */
package com.ss.android.socialbase.downloader;

import android.app.Application;

import com.evsaria.android.shell.R;
import com.evsaria.standin.StandInRule;
import com.evsaria.standin.StandInServer;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.launcher.a.LauncherEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadHandoffTest {
    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * Once the network task has run, a download goes through the app's own HTTP client (the
     * adapter the app hands the downloader), so the request carries the app's common params, and
     * the file lands in savePath/name with the server's bytes, the listener hearing progress then
     * success on the main thread.
     */
    @Test
    public void downloadGoesThroughTheAppsClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] clip = new byte[300 * 1024];
        // The fixed seed gives the same 307200 bytes on every run.
        new Random(7).nextBytes(clip);
        List<StandInServer.Request> requests = new CopyOnWriteArrayList<>();
        standIn.server.route("media/clip", request -> {
            requests.add(request);
            return clip;
        });
        LauncherEntry tasks = LauncherEntry.getInstance(app);
        // Polls up to 100 times at 100 ms, about 10 seconds, draining the main looper so the
        // start-up tasks can finish.
        for (int i = 0; i < 100 && !tasks.isFinished(R.string.init_network); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(tasks.isFinished(R.string.init_network));

        File dir = new File(app.getCacheDir(), "saved");
        RecordingListener listener = new RecordingListener();
        Downloader.with(app).url("https://api.app.example/media/clip").name("clip.mp4")
                .savePath(dir.getPath()).mainThreadListener(listener).download();
        listener.awaitEnd();

        assertEquals("[progress, success]", listener.events.toString());
        // The last progress report equals the full 307200-byte length.
        assertEquals(clip.length, listener.lastProgress);
        File saved = new File(dir, "clip.mp4");
        assertEquals(saved.getAbsolutePath(), listener.info.getTargetFilePath());
        assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
        // Exactly one request shows the file came down in a single fetch.
        assertEquals(1, requests.size());
        assertEquals("android", requests.get(0).params.get("device_platform"));
    }
}
