/*
 * Wires the video stack at application start. It builds the config, helper-listener and
 * event-reporter callbacks and creates the play and preload services through ServiceManager. It
 * hands the three callbacks to the play service, then initialises the player manager with
 * VideoSettingsProvider and then the volume ducker.
 */
package com.evsaria.android.base.video;

import android.app.Application;

import com.ss.android.i_videoplay.service.IVideoPreloadService;
import com.ss.android.i_videoplay.service.VideoPlayService;
import com.evsaria.common.utility.Logger;
import com.evsaria.ies.servicemanager.ServiceManager;
import com.evsaria.superb.video.VideoPlayerManager;
import com.evsaria.superb.video.playback.VolumeDucker;

public class VideoPlayInitializer {

    public static void init(Application application) {
        VideoPlayConfigImpl iVideoPlayConfig = new VideoPlayConfigImpl();
        VideoHelperListenerImpl videoHelperListener = new VideoHelperListenerImpl();
        VideoEventReporterImpl videoEventReporter = new VideoEventReporterImpl();
        //创建VideoPlayService
        VideoPlayService videoPlayControlService = ServiceManager.create(VideoPlayService.class, application);
        //创建VideoPreloadService
        IVideoPreloadService videoPreloadService = ServiceManager.create(
                IVideoPreloadService.class,
                application,
                iVideoPlayConfig);

        // Either service may be null; a null play service leaves the callbacks unattached and is
        // only logged, while the rest of init still runs.
        if (videoPlayControlService != null) {
            Logger.d("jdoe", "videoPlayControlService:" + videoPlayControlService.getClass().getSimpleName());
            videoPlayControlService.setVideoPlayConfig(iVideoPlayConfig);
            videoPlayControlService.setVideoHelperListener(videoHelperListener);
            videoPlayControlService.setVideoEventReporter(videoEventReporter);
        } else {
            Logger.d("jdoe", "videoPlayControlService is null!");
        }
        // The preload service already got the config when it was created, so here it is only
        // logged.
        if (videoPreloadService != null) {
            Logger.d("jdoe", "videoPreloadService:" + videoPreloadService.getClass().getSimpleName());
        } else {
            Logger.d("jdoe", "videoPreloadService is null!");
        }
        //video播放器
        VideoPlayerManager.init(application, new VideoSettingsProvider());
        //初始化音量
        VolumeDucker.init(application);
    }
}
