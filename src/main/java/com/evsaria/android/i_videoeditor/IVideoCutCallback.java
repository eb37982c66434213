/*
 * Result listener for IVideoEditService.cut: success carries the duration in milliseconds, failure
 * carries nothing.
 */
package com.evsaria.android.i_videoeditor;

public interface IVideoCutCallback {

    void onCutSuccess(long duration_ms);

    void onCutFailed();
}
