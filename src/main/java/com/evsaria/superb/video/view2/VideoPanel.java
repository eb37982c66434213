/*
 * Binder for a player overlay that receives loading, error, completion, progress and buffer state,
 * exposes its video view, and shows or hides controls.
 */
package com.evsaria.superb.video.view2;

import android.view.View;

import com.evsaria.android.i_detail.BaseBinder;

public interface VideoPanel extends BaseBinder {

    void setLoading(boolean loading);

    void setError(boolean error);

    void setCompleted(boolean completed);

    void setProgress(int percent);

    void setBufferProgress(int percent);

    View getVideoView();

    void showControls();

    void hideControls();
}
