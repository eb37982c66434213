/*
 * Collects per-playback diagnostic logs in a process-wide singleton and persists the newest ten as
 * a JSON list in SharedPreferences. startRecord opens a new currentLog and moves the previous one
 * into a capped queue; addTrace and addEvent append to currentLog; saveToPref merges both into the
 * stored list on a background thread. setup must run first, because preferences, gson and
 * versionInfo stay null until then. lock guards the queue and currentLog; saveToPref takes
 * saveLock before lock.
 */
package com.ss.android.m_videoplay.videolog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ss.android.i_videoplay.model.PlayerParams;
import com.ss.android.i_videoplay.model.VideoSource;
import com.ss.android.i_videoplay.model.log.VersionInfo;
import com.ss.android.i_videoplay.model.log.VideoLog;
import com.ss.android.i_videoplay.model.log.VideoMetaInfo;
import com.evsaria.common.utility.concurrent.ThreadPlus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public enum VideoLogRecorder {
    RECORDER;

    private static final int MAX_LOG_COUNT = 10;

    private static final String KEY = "video_log";

    /**
     * Finished logs awaiting saveToPref; past ten, the oldest are evicted before they can be
     * saved.
     */
    private CappedQueue<VideoLog> videoLogs = new CappedQueue<>(MAX_LOG_COUNT);

    private static final Object lock = new Object();
    private static final Object saveLock = new Object();

    private Context appContext;

    private SharedPreferences preferences;

    private Gson gson;

    private VersionInfo versionInfo;

    private VideoLog currentLog;

    private List<VideoLog> savedLogList = new ArrayList<>();

    /**
     * Only the first call with a non-null context takes effect, and the application context is
     * kept rather than the one passed in.
     */
    public void setup(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
            preferences = appContext.getSharedPreferences("joke_essay_video_log", Context.MODE_PRIVATE);
            gson = new Gson();
            versionInfo = new VersionInfo();
        }
    }

    public void saveToPref() {
        // Nothing is written while the queue is empty, even if currentLog holds data.
        if (videoLogs.size() > 0) {
            new ThreadPlus(new Runnable() {
                @Override
                public void run() {
                  synchronized (saveLock) {
                    String localVideolog = preferences.getString(KEY, "");
                    Log.e("devuser", "localVideolog:" + localVideolog);
                    List<VideoLog> localVideoLogList = null;
                    if (!TextUtils.isEmpty(localVideolog)) {
                        localVideoLogList = gson.fromJson(localVideolog, new TypeToken<List<VideoLog>>() {
                        }.getType());
                    }
                    if (localVideoLogList == null) {
                        localVideoLogList = new ArrayList<>();
                    }
                    synchronized (lock) {
                        // Queued logs and currentLog are moved out under lock and currentLog is
                        // cleared, so traces added afterwards are dropped until the next
                        // startRecord.
                        localVideoLogList.addAll(videoLogs);
                        videoLogs.clear();
                        if (currentLog != null) {
                            localVideoLogList.add(currentLog);
                        }
                        currentLog = null;
                    }
                    int size = localVideoLogList.size();
                    // Keeps the newest ten. Example: 8 stored, 3 queued and a current log make 12,
                    // and subList(2, 12) keeps indices 2 to 11.
                    if (size > MAX_LOG_COUNT) {
                        localVideoLogList = localVideoLogList.subList(size - MAX_LOG_COUNT, size);
                    }
                    // Copied because subList is a view of the merged list.
                    savedLogList = new ArrayList<>(localVideoLogList);
                    String result = gson.toJson(localVideoLogList);
                    Log.e("devuser", "localVideolog result:" + result);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(KEY, result);
                    editor.commit();
                  }
                }
            }, "save_video_log_trhead", true).start();
        }
    }

    public void startRecord(VideoSource playSource, PlayerParams playConfig, VideoSource lastPlaySource, PlayerParams lastConfig) {
        // No log starts without a previous source and config, so the first playback is never
        // recorded; the current side is null if playSource or playConfig is.
        if (lastPlaySource != null && lastConfig != null) {
            synchronized (lock) {
                if (currentLog != null) {
                    videoLogs.offer(currentLog);
                }
                currentLog = new VideoLog();
                VideoMetaInfo current = makeVideoMetaInfo(playSource, playConfig);
                VideoMetaInfo last = makeVideoMetaInfo(lastPlaySource, lastConfig);
                currentLog.setCurrentInfo(current);
                currentLog.setLastInfo(last);
                // Every log shares this versionInfo instance, so a later version setter changes
                // what all unsaved logs will serialize.
                currentLog.setVersionInfo(versionInfo);
            }
        }
    }

    private VideoMetaInfo makeVideoMetaInfo(VideoSource playSource, PlayerParams playConfig) {
        VideoMetaInfo meta = null;
        if (playSource != null && playConfig != null) {
            meta = new VideoMetaInfo();
            meta.setPath(playSource.getPath());
            meta.setCodec(playSource.getCodec());
            meta.setDuration(playConfig.getDuration());
        }
        return meta;
    }

    public void addTrace(String trace) {
        Log.i("video", trace);
        synchronized (lock) {
            // With no currentLog, before the first startRecord or after a save, the trace goes
            // only to logcat.
            if (currentLog != null) {
                currentLog.addTrace(trace);
            }
        }
    }

    public void addEvent(JSONArray event) {
        synchronized (lock) {
            if (currentLog != null) {
                currentLog.addEvent(event);
            }
        }
    }

    public void setPlayerVersion(String version) {
        if (!TextUtils.isEmpty(version)) {
            versionInfo.setPlayerVersion(version);
        }
    }

    public void setEngineVersion(String version) {
        if (!TextUtils.isEmpty(version)) {
            versionInfo.setEngineVersion(version);
        }
    }

    /**
     * Loads from preferences only while the cache is empty, and returns the cached list itself, so
     * caller edits show in later reads and in getSavedVideoLogStr.
     */
    public List<VideoLog> getSavedVideoLog() {
        if (savedLogList.isEmpty()) {
            String localVideolog = preferences.getString(KEY, "");
            if (!TextUtils.isEmpty(localVideolog)) {
                savedLogList = gson.fromJson(localVideolog, new TypeToken<List<VideoLog>>() {
                }.getType());
            }
        }
        return savedLogList;
    }

    public String getSavedVideoLogStr() {
        // With an empty cache the stored string is returned as is; otherwise the cache is
        // serialized again.
        return savedLogList.isEmpty() ? preferences.getString(KEY, "") : gson.toJson(savedLogList);
    }

}
