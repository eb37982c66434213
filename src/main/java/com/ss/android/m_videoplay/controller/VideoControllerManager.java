package com.ss.android.m_videoplay.controller;

import android.content.Context;

import com.ss.android.i_videoplay.service.VideoPlayService;
import com.ss.android.m_ttvideoplay.controller.SdkVideoPlayController;

/**
 * Holds the one player the whole app shares (the engine-backed controller) and the application
 * context the player managers read.
 */
public class VideoControllerManager {
    private static Context appContext;
    private static VideoPlayService service;

    public static synchronized VideoPlayService getService(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (service == null) {
            service = new SdkVideoPlayController();
        }
        return service;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
