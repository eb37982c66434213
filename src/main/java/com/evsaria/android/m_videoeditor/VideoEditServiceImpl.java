/*
 * Entry point of the video editor: init stores the required dependency, and cut stores the result
 * callback and then opens VideoCutActivity. Both values live in static fields that the activity
 * reads, so init must run before cut, and each cut replaces the previous callback.
 */
package com.evsaria.android.m_videoeditor;

import android.content.Context;

import com.evsaria.android.i_videoeditor.IVideoCutCallback;
import com.evsaria.android.i_videoeditor.IVideoEditDepend;
import com.evsaria.android.i_videoeditor.IVideoEditService;
import com.evsaria.android.i_videoeditor.VideoCutParam;
import com.evsaria.android.m_videoeditor.impl.VideoCutActivity;

public class VideoEditServiceImpl implements IVideoEditService {

    public static IVideoEditDepend editDepend;
    public static IVideoCutCallback cutCallback;

    @Override
    public void init(IVideoEditDepend depend) {
        if (depend == null) {
            throw new IllegalArgumentException("videoeditor depend is null!");
        }
        editDepend = depend;
    }

    @Override
    public void cut(final Context context, VideoCutParam param, final IVideoCutCallback callback) {
        // With no context nothing is stored or opened, and no callback will ever fire.
        if (context == null) {
            return;
        }
        cutCallback = callback;
        VideoCutActivity.start2(context, param);
    }
}
