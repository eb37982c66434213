package com.ss.android.i_videoplay.callback;

import android.content.Context;

import org.json.JSONArray;

/**
 * The app side the player asks for URL parameters and hands its engine logs to.
 */
public interface IVideoHelperListener {
    String addCommonParams(String url, boolean isWifi);

    void onFinalImageSet(boolean isHideVideoLayout);

    void onFailure(boolean hasSetVideoSrc);

    void recordSDKVideoLog(Context context, JSONArray jsonarray);
}
