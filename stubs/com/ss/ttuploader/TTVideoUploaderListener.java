/*
 * Stand-in for the uploader SDK's video listener. States: 0 done (info holds vid and cover),
 * 1 progress (value 0..100), 2 failed.
 */
package com.ss.ttuploader;

public interface TTVideoUploaderListener {
    void onNotify(int state, long value, TTVideoInfo info);

    void onLog(int level, int type, String log);
}
