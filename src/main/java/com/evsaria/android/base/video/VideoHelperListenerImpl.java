/*
 * Helper callbacks for the video-play service: common URL parameters come from the shared AppLog
 * holder, SDK video log entries are forwarded to AppLog, and the image callbacks only write debug
 * logs.
 */
package com.evsaria.android.base.video;

import android.content.Context;
import android.util.Log;

import com.ss.android.common.applog.AppLog;
import com.ss.android.i_videoplay.callback.IVideoHelperListener;
import com.evsaria.android.shell.analytics.AppLogHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoHelperListenerImpl implements IVideoHelperListener {
    @Override
    public String addCommonParams(String url, boolean isWifi) {
        Log.d("VideoHelperListenerImpl", "addCommonParams");
        return AppLogHolder.getInstance().addParamsToUrl(url,isWifi);
    }

    @Override
    public void onFinalImageSet(boolean isHideVideoLayout) {
        Log.d("VideoHelperListenerImpl", "onFinalImageSet");
    }

    @Override
    public void onFailure(boolean hasSetVideoSrc) {
        Log.d("VideoHelperListenerImpl", "onFailure");
    }

    @Override
    public void recordSDKVideoLog(Context context, JSONArray jsonarray) {
        // A null array or a null context records nothing.
        if (jsonarray != null && context != null) {
            Log.d("VideoHelperListenerImpl", "recordSDKVideoLog");
            Context appContext = context.getApplicationContext();
            JSONObject json = null;
            // Each element is logged on its own under the video_playq event; an element that is
            // not a JSON object throws, is printed, and the loop goes on to the next.
            for (int i = 0; i < jsonarray.length(); i++) {
                try {
                    json = jsonarray.getJSONObject(i);
                    AppLog.recordLog(appContext, "video_playq", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
