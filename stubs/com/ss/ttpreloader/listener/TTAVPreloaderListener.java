/*
 * Stand-in for the preloader SDK's listener: download speed, a finished task (what: 0 done,
 * 1 failed; key: the task handle) and log lines.
 */
package com.ss.ttpreloader.listener;

public interface TTAVPreloaderListener {
    void onSpeedInfo(long speed, long averageSpeed);

    void onFinishTask(int what, long key);

    void onLogInfo(int type, int level, String logInfo);
}
