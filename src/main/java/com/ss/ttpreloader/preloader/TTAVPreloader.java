package com.ss.ttpreloader.preloader;

import android.text.TextUtils;
import android.util.Log;

import com.ss.ttnet.HostConfig;
import com.ss.ttpreloader.listener.TTAVPreloaderListener;
import com.ss.ttpreloader.model.TTAVPreloaderConfig;
import com.ss.ttpreloader.model.TTAVPreloaderDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the start of videos into the cache folder before they are played. A task is one video
 * id at one resolution type (0 standard, 1 high, 2 super high): its play info is fetched through
 * PreloadInfoFetcher from the data source's API URL (unless the task was given the media URL),
 * then the first preload_size bytes of the media are written to a file. Tasks run one at a time,
 * once start() was called. The player takes a task's item (media URL and file) with
 * getPreloaderItem and holds the file with retainFileCite while it plays; cached files beyond the
 * configured size are dropped oldest first, except those held.
 */
public class TTAVPreloader {
    private static final String TAG = "TTAVPreloader";
    /** Bytes kept when the play info names no preload size. */
    private static final int DEFAULT_PRELOAD_SIZE = 512 * 1024;
    private static final long FETCH_WAIT_MS = 10000;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final TTAVPreloaderConfig config;
    private TTAVPreloaderDataSource dataSource;
    private TTAVPreloaderListener listener;
    private ExecutorService worker;
    private final Map<Long, Task> tasks = new LinkedHashMap<>();
    private long nextHandle = 1;

    private static class Task {
        final long handle;
        final String videoId;
        final int type;
        String url;
        File file;
        int resolution;
        int cites;
        volatile boolean stopped;
        boolean queued;
        boolean running;
        boolean done;

        Task(long handle, String videoId, int type, String url) {
            this.handle = handle;
            this.videoId = videoId;
            this.type = type;
            this.url = url;
            this.resolution = type;
        }
    }

    public TTAVPreloader(TTAVPreloaderConfig config) {
        this.config = config;
    }

    public void setDataSource(TTAVPreloaderDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setPreloaderListener(TTAVPreloaderListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the download worker and queues every task not done yet.
     */
    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = Executors.newSingleThreadExecutor();
        for (Task task : tasks.values()) {
            if (!task.done && !task.stopped) {
                queue(task);
            }
        }
    }

    /**
     * Stops the worker and the download in progress; tasks and cached files stay, and the next
     * start() takes up the unfinished ones again.
     */
    public synchronized void close() {
        if (worker != null) {
            for (Task task : tasks.values()) {
                if (!task.running) {
                    task.queued = false;
                }
            }
            worker.shutdownNow();
            worker = null;
        }
    }

    /**
     * Adds a task for the video at the type unless there is one; a url skips the play-info fetch.
     */
    public synchronized void addTask(String videoId, int type, int priority, String url, Object extra) {
        if (TextUtils.isEmpty(videoId) || exactHandle(videoId, type) >= 0) {
            return;
        }
        Task task = new Task(nextHandle++, videoId, type, url);
        tasks.put(task.handle, task);
        if (worker != null) {
            queue(task);
        }
    }

    public synchronized void removeTask(long handle) {
        Task task = tasks.get(handle);
        if (task != null && task.cites <= 0) {
            task.stopped = true;
            tasks.remove(handle);
            if (task.file != null) {
                task.file.delete();
            }
        }
    }

    public synchronized void startTask(long handle) {
        Task task = tasks.get(handle);
        if (task != null && !task.done) {
            task.stopped = false;
            if (worker != null) {
                queue(task);
            }
        }
    }

    /**
     * Stops the task's download; what it has read stays usable.
     */
    public synchronized void stopTask(long handle) {
        Task task = tasks.get(handle);
        if (task != null) {
            task.stopped = true;
        }
    }

    /**
     * The task of the video at this type; else any task of the video (its play info may have
     * given another resolution); -1 when there is none.
     */
    public synchronized long getTaskHandle(String videoId, int type) {
        long handle = exactHandle(videoId, type);
        if (handle >= 0) {
            return handle;
        }
        for (Task task : tasks.values()) {
            if (task.videoId.equals(videoId)) {
                return task.handle;
            }
        }
        return -1;
    }

    private long exactHandle(String videoId, int type) {
        for (Task task : tasks.values()) {
            if (task.videoId.equals(videoId) && task.type == type) {
                return task.handle;
            }
        }
        return -1;
    }

    /**
     * What the task has read: its media URL and the file with the first bytes; null before any
     * byte is cached.
     */
    public synchronized com.ss.ttvideoengine.d.a getPreloaderItem(long handle) {
        Task task = tasks.get(handle);
        if (task == null || task.url == null || task.file == null || task.file.length() == 0) {
            return null;
        }
        return new com.ss.ttvideoengine.d.a(task.videoId, task.url, task.file, task.resolution);
    }

    public synchronized void retainFileCite(long handle) {
        Task task = tasks.get(handle);
        if (task != null) {
            task.cites++;
        }
    }

    public synchronized void releaseFileCite(long handle) {
        Task task = tasks.get(handle);
        if (task != null && task.cites > 0) {
            task.cites--;
        }
    }

    /**
     * Deletes the cached files no player holds, and forgets their tasks.
     */
    public synchronized void clearCacheFile() {
        List<Long> dropped = new ArrayList<>();
        for (Task task : tasks.values()) {
            if (task.cites <= 0) {
                task.stopped = true;
                if (task.file != null) {
                    task.file.delete();
                }
                dropped.add(task.handle);
            }
        }
        for (Long handle : dropped) {
            tasks.remove(handle);
        }
    }

    private void queue(final Task task) {
        if (task.queued) {
            return;
        }
        task.queued = true;
        final ExecutorService owner = worker;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (TTAVPreloader.this) {
                    if (worker != owner) {
                        return;
                    }
                    task.running = true;
                }
                boolean ok = preload(task);
                boolean again = false;
                synchronized (TTAVPreloader.this) {
                    task.running = false;
                    task.queued = false;
                    task.done = ok;
                    if (ok) {
                        trimCache();
                    } else if (worker != null && worker != owner && !task.stopped) {
                        queue(task);
                        again = true;
                    }
                }
                if (listener != null && !task.stopped && !again) {
                    listener.onFinishTask(ok ? 0 : 1, task.handle);
                }
            }
        });
    }

    private boolean preload(Task task) {
        int preloadSize = DEFAULT_PRELOAD_SIZE;
        if (task.url == null) {
            if (dataSource == null) {
                return false;
            }
            PreloadInfoFetcher fetcher = new PreloadInfoFetcher();
            fetcher.startFetch(dataSource.apiForFetcher(task.videoId), task.type);
            long until = System.currentTimeMillis() + FETCH_WAIT_MS;
            while (fetcher.getFetchState() && !task.stopped && System.currentTimeMillis() < until) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    fetcher.cancelFetch();
                    fetcher.release();
                    return false;
                }
            }
            if (fetcher.getFetchState()) {
                fetcher.cancelFetch();
            }
            fetcher.release();
            if (fetcher.getVideoUrl() == null) {
                log("no play info for " + task.videoId);
                return false;
            }
            synchronized (this) {
                task.url = fetcher.getVideoUrl();
                task.resolution = fetcher.getResolution();
            }
            if (fetcher.getPreloadSize() > 0) {
                preloadSize = fetcher.getPreloadSize();
            }
        }
        return download(task, preloadSize);
    }

    /**
     * Writes up to size bytes of the media to the task's file.
     */
    private boolean download(Task task, int size) {
        File dir = new File(config.mCachePath);
        dir.mkdirs();
        File file = new File(dir, task.videoId.replaceAll("[^A-Za-z0-9_.-]", "_") + "_" + task.type + ".mp4");
        long started = System.currentTimeMillis();
        long read = 0;
        boolean ended = false;
        Request request = new Request.Builder().url(HostConfig.resolve(task.url))
                .header("Range", "bytes=0-" + (size - 1)).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                log("preload " + task.videoId + " failed: HTTP " + response.code());
                return false;
            }
            synchronized (this) {
                task.file = file;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n = 0;
                while (read < size && !task.stopped && !Thread.currentThread().isInterrupted()
                        && (n = in.read(buffer, 0, (int) Math.min(buffer.length, size - read))) > 0) {
                    out.write(buffer, 0, n);
                    read += n;
                }
                ended = n < 0;
            }
        } catch (IOException e) {
            log("preload " + task.videoId + " failed: " + e);
            return false;
        }
        long ms = Math.max(1, System.currentTimeMillis() - started);
        if (listener != null) {
            listener.onSpeedInfo(read * 1000 / ms, read * 1000 / ms);
        }
        // Done once it has the size asked for, or the whole of a shorter file; a stopped download
        // keeps what it read but is not done.
        return read > 0 && (read >= size || ended);
    }

    /**
     * Keeps the cache within the configured size, dropping the oldest files no player holds.
     */
    private void trimCache() {
        long total = 0;
        for (Task task : tasks.values()) {
            total += task.file == null ? 0 : task.file.length();
        }
        for (Task task : new ArrayList<>(tasks.values())) {
            if (total <= config.mMaxCacheSize) {
                break;
            }
            if (task.cites <= 0 && task.file != null && task.done) {
                total -= task.file.length();
                task.file.delete();
                tasks.remove(task.handle);
            }
        }
    }

    private void log(String message) {
        Log.i(TAG, message);
        if (listener != null) {
            listener.onLogInfo(0, Log.INFO, message);
        }
    }
}
