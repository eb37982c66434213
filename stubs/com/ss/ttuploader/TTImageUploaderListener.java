/*
 * Stand-in for the uploader SDK's image listener. States: 0 the batch ended, 1 progress of one
 * file (value 0..100), 2 failed, 3 one file uploaded (info holds its uri), 4 a file's status changed.
 */
package com.ss.ttuploader;

public interface TTImageUploaderListener {
    void onNotify(int state, long value, TTImageInfo info);
}
