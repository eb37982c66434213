/*
 * Callback contract pairing onImpress with onRelease for impression-tracking parts.
 */
package com.evsaria.superb.feedui.docker.part.callback;

/**
 * 计算和回调impression的part
 */

public interface ImpressionListener {
    void onImpress();
    void onRelease();
}
