package com.ss.android.socialbase.launcher.b;

/**
 * Told once, when the last task of a launch has run.
 */
public interface FinishListener {
    void onFinish();
}
