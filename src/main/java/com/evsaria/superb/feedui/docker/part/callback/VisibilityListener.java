/*
 * Callback contract for a view that is shown, hidden, then destroyed.
 */
package com.evsaria.superb.feedui.docker.part.callback;

/**
 * 表示一个有显示隐藏的View
 */

public interface VisibilityListener {
    void onShow();
    void onHide();
    void onDestroy();
}
