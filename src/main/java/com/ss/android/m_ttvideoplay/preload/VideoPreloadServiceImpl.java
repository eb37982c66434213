/*
 * Wraps one process-wide TTAVPreloader behind the IVideoPreloadService calls, creating it lazily
 * in a nested holder the first time a guarded call finds preloading enabled. init must supply a
 * Context before that first creation, and setVideoPlayConfig decides whether calls reach the
 * preloader at all. Each public method checks isPreloaderValid first and otherwise does nothing,
 * or returns -1 or null. Video ids are turned into play URLs by a data source that delegates to
 * VideoUrlBuilder.
 */
package com.ss.android.m_ttvideoplay.preload;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.i_videoplay.callback.IVideoPlayConfig;
import com.ss.android.i_videoplay.service.IVideoPreloadService;
import com.ss.android.m_videoplay.controller.VideoUrlBuilder;
import com.ss.ttpreloader.listener.TTAVPreloaderListener;
import com.ss.ttpreloader.model.TTAVPreloaderConfig;
import com.ss.ttpreloader.model.TTAVPreloaderDataSource;
import com.ss.ttpreloader.preloader.TTAVPreloader;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.concurrent.ThreadPlus;

import java.io.File;
import java.util.Map;

public class VideoPreloadServiceImpl implements IVideoPreloadService {
    private static final String TAG = "MediaPlay_VideoPreloadServiceImpl";
    private static VideoPreloadServiceImpl Instance = new VideoPreloadServiceImpl();
    private IVideoPlayConfig videoPlayConfig;
    /**
     * Read by the holder's static initializer; if it is still null at that moment, the resulting
     * exception is caught and the preloader stays null for the life of the process.
     */
    private static Context context;

    private VideoPreloadServiceImpl() {
    }

    public static VideoPreloadServiceImpl getInstance() {
        return Instance;
    }

    public static void init(Context mContext) {
        context = mContext.getApplicationContext();
    }

    public void setVideoPlayConfig(IVideoPlayConfig videoPlayConfig) {
        this.videoPlayConfig = videoPlayConfig;
    }

    /**
     * The config check runs first, so PreloaderHolder is only loaded, and the preloader built,
     * once a config exists and enables preloading; without one, every wrapper call is a no-op.
     */
    private boolean isPreloaderValid() {
        return (videoPlayConfig != null ? videoPlayConfig.isEnableVideoPreload() : false) && PreloaderHolder.preloader != null;
    }

    @Override
    public void start() {
        if (isPreloaderValid()) {
            PreloaderHolder.preloader.start();
        }
    }

    @Override
    public void close() {
        if (isPreloaderValid()) {
            PreloaderHolder.preloader.close();
        }
    }

    private void setDataSource(TTAVPreloaderDataSource dataSource) {
        if (isPreloaderValid()) {
            PreloaderHolder.preloader.setDataSource(dataSource);
        }
    }

    @Override
    public void addTask(final String videoId, final String url, final int taskType) {
        Logger.d(TAG, "1 addTask videoId:" + videoId + " url:" + url);
        if (!TextUtils.isEmpty(videoId) && isPreloaderValid()) {
            Logger.d(TAG, "2 addTask videoId:" + videoId + " url:" + url);
            // The preloader's addTask runs on a new ThreadPlus thread, so the caller does not wait
            // for it; the 0 and null arguments are passed unchanged.
            new ThreadPlus(true) {
                @Override
                public void run() {
                    PreloaderHolder.preloader.addTask(videoId, taskType, 0, url, null);
                }
            }.start();
        }
    }

    public void removeTask(long mPreloadTaskHandle) {
        if (isPreloaderValid()) {
            PreloaderHolder.preloader.removeTask(mPreloadTaskHandle);
        }
    }

    public void startTask(long mPreloadTaskHandle) {
        if (isPreloaderValid()) {
            PreloaderHolder.preloader.startTask(mPreloadTaskHandle);
        }
    }

    @Override
    public void stopTask(long mPreloadTaskHandle) {
        if (isPreloaderValid()) {
            PreloaderHolder.preloader.stopTask(mPreloadTaskHandle);
        }
    }

    @Override
    public long getTaskHandle(String videoId, int taskType) {
        // Returns -1 when preloading is unavailable, the id is empty or taskType is negative;
        // otherwise the preloader's own handle is returned directly.
        long taskHandler = -1;
        if (isPreloaderValid()) {
            if (!TextUtils.isEmpty(videoId) && taskType >= 0)
                return PreloaderHolder.preloader.getTaskHandle(videoId, taskType);
            else
                taskHandler = -1;
        }
        return taskHandler;
    }

    public com.ss.ttvideoengine.d.a getPreloaderItem(long h) {
        if (isPreloaderValid()) {
            return PreloaderHolder.preloader.getPreloaderItem(h);
        }
        return null;
    }

    @Override
    public void retainFileCite(long mPreloadTaskHandle) {
        if (isPreloaderValid()) {
            PreloaderHolder.preloader.retainFileCite(mPreloadTaskHandle);
        }
    }

    @Override
    public void releaseFileCite(long mPreloadTaskHandle) {
        if (isPreloaderValid()) {
            PreloaderHolder.preloader.releaseFileCite(mPreloadTaskHandle);
        }
    }

    @Override
    public void clearCacheFile() {
        if (isPreloaderValid()) {
            PreloaderHolder.preloader.clearCacheFile();
        }
    }

    /**
     * Class initialization runs once, on first access, so preparing the directory and creating the
     * preloader happen once; a failure anywhere in the block leaves preloader null permanently.
     */
    private static class PreloaderHolder {
        static TTAVPreloaderConfig config = new TTAVPreloaderConfig();
        static TTAVPreloader preloader = null;

        static {
            try {
                String path;
                // The external cache directory is preferred; the internal one is used when the
                // external lookup returns null.
                File cacheDir = context.getExternalCacheDir();
                if (cacheDir != null) {
                    path = cacheDir.getPath();
                } else {
                    path = context.getCacheDir().getPath();
                }
                // Appends the subdirectory, inserting '/' unless the last character matches the
                // one checked, so a path ending in "cache" becomes "cache/ttpreloader".
                if (path.charAt(path.length() - 1) == '／') {
                    path = path + "ttpreloader";
                } else {
                    path = path + "/ttpreloader";
                }
                Logger.d(TAG, "path:" + path);
                File file = new File(path);
                // Creates the directory and any missing parents before the config points at it.
                if (!file.exists()) {
                    file.mkdirs();
                }
                config.mCachePath = path;
                // Only the cache path is assigned here; mMaxCacheSize keeps whatever
                // TTAVPreloaderConfig sets by default.
                Logger.d(TAG, "config cache path:" + config.mCachePath + " cache size:" + config.mMaxCacheSize);
                preloader = new TTAVPreloader(config);
                preloader.setDataSource(new ApiDataSource());
                // The listener only logs finished tasks and log messages; speed reports are
                // ignored.
                preloader.setPreloaderListener(new TTAVPreloaderListener() {
                    @Override
                    public void onSpeedInfo(long mSpeed, long avgSpeed) {
                    }

                    @Override
                    public void onFinishTask(int what, long key) {
                        Logger.d(TAG, "what:" + what + "  taskId:" + key);
                    }

                    @Override
                    public void onLogInfo(int type, int level, String logInfo) {
                        Logger.d(TAG, "code:" + type + " type:" + level + " info:" + logInfo);
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
                preloader = null;
            }
        }
    }

    /**
     * Maps a video id to a play URL; the one-argument form passes a null resolution map to the
     * same builder.
     */
    private static class ApiDataSource implements TTAVPreloaderDataSource {

        VideoUrlBuilder signer = new VideoUrlBuilder();

        @Override
        public String apiForFetcher(String v) {
            return signer.buildPlayUrl(v, null);
        }

        @Override
        public String apiForFetcher(String v, Map resolution) {
            return signer.buildPlayUrl(v, resolution);
        }
    }

}
