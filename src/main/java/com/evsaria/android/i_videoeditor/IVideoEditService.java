/*
 * Video editing service contract declared through the annotation with requireToken set to false;
 * init takes the host logging hook, and cut takes a Context, a VideoCutParam and a result
 * callback.
 */
package com.evsaria.android.i_videoeditor;

import android.content.Context;

import com.evsaria.ies.sm.service.ServiceDeclaration;

@ServiceDeclaration(
        key = "com.evsaria.android.m_videoeditor.VideoEditModule",
        token = "com.evsaria.android.m_videoeditor",
        module = "com.evsaria.android.m_videoeditor",
        requireToken = false
)
public interface IVideoEditService {

    void init(IVideoEditDepend iVideoEditDepend);

    void cut(Context context, VideoCutParam videoCutParam, IVideoCutCallback iVideoCutCallback);
}
