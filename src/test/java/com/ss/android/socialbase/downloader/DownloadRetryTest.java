package com.ss.android.socialbase.downloader;

import android.app.Application;

import com.evsaria.standin.StandInRule;
import com.ss.android.socialbase.downloader.downloader.Downloader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadRetryTest {
    private static final String HOST = "https://api.app.example/";

    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * Route handlers may run off the test thread, so both the map and its counters are thread-safe
     * types.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    /**
     * Counts the request before throwing, so every try at this path is recorded and every try
     * fails.
     */
    private void failing(String path) {
        standIn.server.route(path, request -> {
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            throw new IllegalStateException("down");
        });
    }

    /**
     * An entry is created only on the first request to a path, so a path that was never asked
     * gives 0 rather than a null dereference.
     */
    private int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    /**
     * Each URL gets the retry count of extra tries, then the next backup URL takes over from byte
     * 0; when the last one fails too, the listener hears the HTTP failure once and no file is
     * left behind.
     */
    @Test
    public void retriesThenBackupUrlsThenFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "saved");
        byte[] file = new byte[20000];
        Arrays.fill(file, (byte) 3);
        failing("media/a");
        failing("media/b");
        standIn.server.route("media/c", request -> {
            hits.computeIfAbsent("media/c", k -> new AtomicInteger()).incrementAndGet();
            return file;
        });

        RecordingListener saved = new RecordingListener();
        // With retryCount(1), media/a gets 1 + 1 = 2 tries and then media/b gets 2 tries. media/c
        // answers on its first try, which gives the 2, 2, 1 asserted below.
        Downloader.with(app).url(HOST + "media/a").name("one.bin").savePath(dir.getPath())
                .backUpUrls(Arrays.asList(HOST + "media/b", HOST + "media/c")).retryCount(1)
                .mainThreadListener(saved).download();
        saved.awaitEnd();
        assertEquals("success", saved.events.get(saved.events.size() - 1));
        assertEquals(2, hits("media/a"));
        assertEquals(2, hits("media/b"));
        assertEquals(1, hits("media/c"));
        assertTrue(saved.info.isBackUpUrlUsed());
        assertEquals(HOST + "media/c", saved.info.getBackUpUrl());
        assertArrayEquals(file, Files.readAllBytes(new File(dir, "one.bin").toPath()));

        // Both failing routes stay registered, so the second download meets the same errors with
        // its counts starting from zero.
        hits.clear();
        RecordingListener failed = new RecordingListener();
        // With retryCount(2), each URL gets 1 + 2 = 3 tries, so a and b get 3 each. No URL
        // answers, so no progress is reported and the event list holds only "failed".
        Downloader.with(app).url(HOST + "media/a").name("two.bin").savePath(dir.getPath())
                .backUpUrls(Arrays.asList(HOST + "media/b")).retryCount(2)
                .mainThreadListener(failed).download();
        failed.awaitEnd();
        assertEquals(Arrays.asList("failed"), failed.events);
        assertEquals(1002, failed.error.getErrorCode());
        assertEquals(3, hits("media/a"));
        assertEquals(3, hits("media/b"));
        assertFalse(new File(dir, "two.bin").exists());
    }

    /**
     * A download cancelled while it waits for the server ends without a word to its listener and
     * leaves no file.
     */
    @Test
    public void cancelledDownloadIsSilent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "saved");
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Signals the test when the request arrives, then blocks the server thread so the cancel
        // lands while the download waits for a reply.
        standIn.server.route("media/slow", request -> {
            asked.countDown();
            release.await(10, TimeUnit.SECONDS);
            return new byte[1000];
        });

        RecordingListener listener = new RecordingListener();
        int id = Downloader.with(app).url(HOST + "media/slow").name("slow.bin").savePath(dir.getPath())
                .mainThreadListener(listener).download();
        // Cancelling only after the request reached the server makes sure the waiting state is
        // what gets cancelled.
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        Downloader.getInstance(app).cancel(id);
        // The server still answers with 1000 bytes after the cancel, so the test also covers a
        // reply that arrives for a cancelled download.
        release.countDown();
        // Pumps the main looper for about 40 × 25 ms = 1 s, so a late main-thread callback would
        // be delivered before the listener is checked.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(listener.events.isEmpty());
        assertNull(listener.info);
        assertFalse(new File(dir, "slow.bin").exists());
        assertFalse(new File(dir, "slow.bin.tmp").exists());
    }
}
