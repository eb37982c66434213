/*
 * Callback contract with one method, onExpose, signalling a part's exposure.
 */
package com.evsaria.superb.feedui.docker.part.callback;

/**
 * 计算和回调exposure的part
 */

public interface ExposureListener {
    void onExpose();
}
