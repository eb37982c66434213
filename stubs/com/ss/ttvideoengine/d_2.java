/*
 * Stand-in for the video engine SDK's player (obfuscated names kept). It does no decoding: play
 * reads the media (a local file; a preloaded item's first bytes plus the rest of the file; the
 * direct URL while it has not expired, from the file when it is a local path or file:// URL;
 * else the URL the play-info answer names, fetched from the data source's API URL), takes the
 * duration and size from the mp4, and then plays on the main looper's clock. Callbacks come on
 * the main thread in a real engine's order: preparing, prepared, size, buffered, playing,
 * playable, first frame; position grows with SystemClock.uptimeMillis while playing; at the
 * end, completion and stopped. Pause, seek, stop and mute act on that state. A failed fetch
 * reports an error; a video the server refuses reports its status.
 *
 * Members: a(c_2) listener, a(i) info listener, a(Resolution), c(path) local file, a(a_2) data
 * source, a(e_2) direct URL, a(d.a) preloaded item, a(Surface), b() play, c() pause, d() stop,
 * e() release, f() system player (never), g() URL played, h() duration ms, i() position ms,
 * a(ms, g) seek, a(boolean) mute.
 */
package com.ss.ttvideoengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import com.ss.ttvideoengine.e.c;
import com.ss.ttvideoengine.error.EngineError;
import com.ss.ttvideoengine.log.VideoEventManager;
import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.net.DefaultNetClient;
import com.ss.ttvideoengine.net.NetClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class d_2 {
    /** Error codes: the media could not be fetched, is no playable file, or its play info failed. */
    public static final int ERROR_FETCH = -499988;
    public static final int ERROR_MEDIA = -499987;
    public static final int ERROR_PLAY_INFO = -9994;
    /** Play-info status of a playable video. */
    private static final int STATUS_OK = 10;

    private enum State { IDLE, LOADING, PLAYING, PAUSED, STOPPED, COMPLETED, ERROR, RELEASED }

    private final Context context;
    private final int avSwitch;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private c_2 listener;
    private i infoListener;
    private Resolution resolution = Resolution.Standard;
    private String localPath;
    private a_2 dataSource;
    private e_2 directUrl;
    private com.ss.ttvideoengine.d.a preloadItem;
    private Surface surface;
    private boolean mute;

    private State state = State.IDLE;
    private boolean loading;
    private boolean prepared;
    private MediaReader.Media media;
    private String playUrl = "";
    private int position;
    private long playingSince;
    /** A load started before the last stop or release is ignored when it ends. */
    private int generation;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            complete();
        }
    };

    public d_2(Context context, int avSwitch) {
        this.context = context;
        this.avSwitch = avSwitch;
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    public void a(i infoListener) {
        this.infoListener = infoListener;
    }

    public void a(Resolution resolution) {
        this.resolution = resolution;
    }

    public void c(String localPath) {
        this.localPath = localPath;
    }

    public void a(a_2 dataSource) {
        this.dataSource = dataSource;
    }

    public void a(e_2 directUrl) {
        this.directUrl = directUrl;
    }

    public void a(com.ss.ttvideoengine.d.a preloadItem) {
        this.preloadItem = preloadItem;
    }

    public void a(Surface surface) {
        this.surface = surface;
    }

    public void a(boolean mute) {
        this.mute = mute;
        log("mute", mute ? "1" : "0");
    }

    /**
     * Play: loads first if needed; resumes when paused; starts again from 0 once completed.
     */
    public void b() {
        switch (state) {
            case RELEASED:
            case PLAYING:
            case LOADING:
                return;
            default:
                break;
        }
        if (media == null) {
            state = State.LOADING;
            if (!loading) {
                load();
            }
            return;
        }
        if (!prepared) {
            position = state == State.STOPPED ? 0 : position;
            state = State.LOADING;
            final int restart = generation;
            tell(new Runnable() {
                @Override
                public void run() {
                    if (restart == generation && state == State.LOADING) {
                        listener.b(d_2.this);
                        prepareAndPlay();
                    }
                }
            });
            return;
        }
        if (state == State.COMPLETED) {
            position = 0;
        }
        startClock();
        tell(new Runnable() {
            @Override
            public void run() {
                listener.a(d_2.this, 1);
            }
        });
    }

    /**
     * Pause: keeps the position; a pause while loading holds the video once it has loaded; a
     * paused engine reports paused again.
     */
    public void c() {
        if (state == State.PLAYING) {
            position = i();
            stopClock();
        } else if (state != State.LOADING && state != State.PAUSED) {
            return;
        }
        state = State.PAUSED;
        log("pause", String.valueOf(position));
        tell(new Runnable() {
            @Override
            public void run() {
                listener.a(d_2.this, 2);
            }
        });
    }

    /**
     * Stop: back to the start; the next play prepares again (without fetching again).
     */
    public void d() {
        if (state == State.RELEASED || state == State.IDLE) {
            return;
        }
        if (loading) {
            generation++;
            loading = false;
        }
        stopClock();
        position = 0;
        prepared = false;
        state = State.STOPPED;
        log("stop", "");
        VideoEventManager.instance.flush();
        tell(new Runnable() {
            @Override
            public void run() {
                listener.a(d_2.this, 0);
            }
        });
    }

    /**
     * Release: drops everything; no callbacks after this.
     */
    public void e() {
        generation++;
        loading = false;
        stopClock();
        handler.removeCallbacksAndMessages(null);
        state = State.RELEASED;
        media = null;
        surface = null;
        log("release", "");
        VideoEventManager.instance.flush();
    }

    /**
     * Whether this is the system's media player: never.
     */
    public boolean f() {
        return false;
    }

    public String g() {
        return playUrl;
    }

    public int h() {
        return media == null ? 0 : media.durationMs;
    }

    public int i() {
        if (state == State.PLAYING) {
            long played = SystemClock.uptimeMillis() - playingSince;
            return (int) Math.min(h(), position + played);
        }
        return position;
    }

    public void a(int ms, final g seekListener) {
        if (media == null) {
            return;
        }
        boolean playing = state == State.PLAYING;
        position = Math.max(0, Math.min(ms, h()));
        if (state == State.COMPLETED) {
            state = State.PAUSED;
        }
        if (playing) {
            startClock();
        }
        log("seek", String.valueOf(position));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seekListener != null) {
                    seekListener.a(true);
                }
            }
        });
    }

    /**
     * Tells the listener on the main thread, after the call that caused it has returned, as an
     * engine reporting from its own thread does; release drops what is not told yet.
     */
    private void tell(final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    callback.run();
                }
            }
        });
    }

    private void startClock() {
        state = State.PLAYING;
        playingSince = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, Math.max(0, h() - position));
    }

    private void stopClock() {
        handler.removeCallbacks(completion);
    }

    private void complete() {
        if (state != State.PLAYING) {
            return;
        }
        position = h();
        state = State.COMPLETED;
        log("complete", String.valueOf(position));
        VideoEventManager.instance.flush();
        if (listener != null) {
            listener.d(this);
            listener.a(this, 0);
        }
    }

    private void prepareAndPlay() {
        prepared = true;
        log("prepared", playUrl);
        if (listener != null) {
            listener.a(this);
            listener.a(this, media.width, media.height);
            listener.c(this, 100);
        }
        if (state == State.RELEASED || state == State.PAUSED) {
            return;
        }
        startClock();
        if (listener != null) {
            listener.a(this, 1);
            listener.b(this, 1);
            listener.c(this);
        }
        log("render", String.valueOf(position));
    }

    private void load() {
        loading = true;
        final int loadGeneration = ++generation;
        final String path = localPath;
        final e_2 direct = directUrl;
        final a_2 source = dataSource;
        final com.ss.ttvideoengine.d.a item = preloadItem;
        final Resolution wanted = resolution;
        tell(new Runnable() {
            @Override
            public void run() {
                listener.b(d_2.this);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                Loaded loaded = read(path, direct, source, item, wanted);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(loadGeneration, loaded);
                    }
                });
            }
        }, "ttvideoengine-load").start();
    }

    /** The outcome of a load: the media, or an error, or the server's status for the video. */
    private static class Loaded {
        MediaReader.Media media;
        String url;
        int errorCode;
        int internalCode;
        int status = STATUS_OK;
        boolean infoFetched;
    }

    private static Loaded read(String path, e_2 direct, a_2 source, com.ss.ttvideoengine.d.a item, Resolution wanted) {
        Loaded loaded = new Loaded();
        try {
            byte[] bytes;
            if (!TextUtils.isEmpty(path)) {
                loaded.url = path;
                bytes = MediaReader.readFile(path);
            } else if (item != null && item.cacheFile != null && item.cacheFile.isFile()) {
                loaded.url = item.url;
                byte[] head = MediaReader.readFile(item.cacheFile.getPath());
                bytes = MediaReader.concat(head, MediaReader.get(item.url, head.length));
            } else {
                loaded.url = direct != null && !TextUtils.isEmpty(direct.a) && !expired(direct) ? direct.a : null;
                if (loaded.url == null && source != null) {
                    loaded.infoFetched = true;
                    if (!fetchPlayInfo(source, wanted, loaded)) {
                        return loaded;
                    }
                }
                if (loaded.url == null) {
                    loaded.errorCode = ERROR_FETCH;
                    return loaded;
                }
                // a direct URL that is a local file (a plain path or file://) is read from the file
                String file = loaded.url.startsWith("file://") ? loaded.url.substring(7) : loaded.url;
                bytes = file.startsWith("/") ? MediaReader.readFile(file) : MediaReader.get(loaded.url, 0);
            }
            loaded.media = MediaReader.parse(bytes);
            if (loaded.media == null) {
                loaded.errorCode = ERROR_MEDIA;
            }
        } catch (MediaReader.HttpException e) {
            loaded.errorCode = ERROR_FETCH;
            loaded.internalCode = e.status;
        } catch (IOException | RuntimeException e) {
            loaded.errorCode = ERROR_FETCH;
        }
        return loaded;
    }

    private static boolean expired(e_2 direct) {
        return direct.d > 0 && direct.d < System.currentTimeMillis() / 1000;
    }

    /**
     * Asks the data source for the play-info URL, fetches it and picks the wanted rendition (or
     * the first other one there is). False when it failed.
     */
    private static boolean fetchPlayInfo(a_2 source, Resolution wanted, Loaded loaded) {
        Map<String, String> params = new HashMap<>();
        params.put("definition", wanted.toString());
        String api = source.a(params);
        final JSONObject[] result = new JSONObject[1];
        final EngineError[] error = new EngineError[1];
        final CountDownLatch done = new CountDownLatch(1);
        NetClient client = new DefaultNetClient();
        client.startTask(api, new NetClient.CompletionListener() {
            @Override
            public void onCompletion(JSONObject json, EngineError engineError) {
                result[0] = json;
                error[0] = engineError;
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            loaded.errorCode = ERROR_PLAY_INFO;
            return false;
        }
        if (result[0] == null) {
            loaded.errorCode = ERROR_PLAY_INFO;
            loaded.internalCode = error[0] == null ? 0 : error[0].code;
            return false;
        }
        VideoModel model = new VideoModel();
        model.extractFields(result[0]);
        if (model.videoRef == null || model.videoRef.status != STATUS_OK) {
            loaded.status = model.videoRef == null ? result[0].optInt("code") : model.videoRef.status;
            return false;
        }
        String[] urls = model.getVideoURLs(wanted);
        for (Resolution other : Resolution.values()) {
            if (urls == null) {
                urls = model.getVideoURLs(other);
            }
        }
        loaded.url = urls == null ? null : urls[0];
        return true;
    }

    private void onLoaded(int loadGeneration, Loaded loaded) {
        if (loadGeneration != generation || state == State.RELEASED) {
            return;
        }
        loading = false;
        playUrl = loaded.url == null ? "" : loaded.url;
        com.ss.ttvideoengine.e.a error = loaded.errorCode == 0 ? null
                : new com.ss.ttvideoengine.e.a(loaded.errorCode, loaded.internalCode);
        if (loaded.infoFetched && infoListener != null) {
            infoListener.a(error, playUrl);
        }
        if (loaded.status != STATUS_OK) {
            state = State.ERROR;
            log("status", String.valueOf(loaded.status));
            VideoEventManager.instance.flush();
            if (listener != null) {
                listener.a(loaded.status);
            }
            return;
        }
        if (error != null) {
            state = State.ERROR;
            log("error", loaded.errorCode + "," + loaded.internalCode);
            VideoEventManager.instance.flush();
            if (listener != null) {
                listener.b(this, 3);
                listener.a(this, 3);
                listener.a(error);
            }
            return;
        }
        media = loaded.media;
        if (state == State.LOADING) {
            prepareAndPlay();
        }
    }

    private void log(String event, String value) {
        c.log(event + " " + value);
        try {
            VideoEventManager.instance.addEvent(new JSONObject().put("event", event).put("value", value)
                    .put("url", playUrl).put("av_switch", avSwitch).put("time", System.currentTimeMillis()));
        } catch (JSONException e) {
            // a JSON object with plain strings and numbers always builds
        }
    }
}
