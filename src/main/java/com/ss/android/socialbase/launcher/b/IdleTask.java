package com.ss.android.socialbase.launcher.b;

/**
 * Runs once the idle timeout after a launch has passed.
 */
public interface IdleTask {
    void onIdle();
}
