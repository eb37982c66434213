package com.ss.android.m_videoplay.controller;

import android.content.Context;
import android.net.Uri;

import com.evsaria.common.utility.NetworkUtils;
import com.ss.android.i_videoplay.callback.IVideoHelperListener;
import com.evsaria.android.utils.url.ApiUrls;

import java.util.Map;

/**
 * Builds the play-info URL of a video id: the API host's bds/video/play_info/ with video_id, the
 * resolution parameters given, and the app's common parameters from the helper listener. The
 * listener is set once (by the player) and used by every builder.
 */
public class VideoUrlBuilder {
    static final String PLAY_INFO_PATH = "bds/video/play_info/";

    private static volatile IVideoHelperListener listener;

    public void setListener(IVideoHelperListener helperListener) {
        listener = helperListener;
    }

    public String buildPlayUrl(String videoId, Map resolutionParams) {
        Uri.Builder builder = Uri.parse(ApiUrls.API_HOST + PLAY_INFO_PATH).buildUpon()
                .appendQueryParameter("video_id", videoId);
        if (resolutionParams != null) {
            for (Object entry : resolutionParams.entrySet()) {
                Map.Entry param = (Map.Entry) entry;
                builder.appendQueryParameter(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
            }
        }
        String url = builder.build().toString();
        IVideoHelperListener helper = listener;
        Context context = VideoControllerManager.getAppContext();
        if (helper != null && context != null) {
            url = helper.addCommonParams(url, NetworkUtils.isWifi(context));
        }
        return url;
    }
}
