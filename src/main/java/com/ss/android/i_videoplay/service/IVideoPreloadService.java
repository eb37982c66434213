package com.ss.android.i_videoplay.service;

import com.evsaria.ies.sm.service.ServiceDeclaration;

/**
 * Loads the start of videos ahead of playback; a task is found again by video id and type.
 */
@ServiceDeclaration(key = "com.ss.android.m_ttvideoplay.TTVideoPlayModule", module = "com.ss.android.m_ttvideoplay")
public interface IVideoPreloadService {
    void start();

    void close();

    void addTask(String videoId, String url, int taskType);

    void stopTask(long taskHandle);

    long getTaskHandle(String videoId, int taskType);

    void retainFileCite(long taskHandle);

    void releaseFileCite(long taskHandle);

    void clearCacheFile();
}
