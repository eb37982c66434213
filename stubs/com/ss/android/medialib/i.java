/*
 * Stand-in for the media library's progress caller: a(percent) during a re-encode.
 */
package com.ss.android.medialib;

public interface i {

    void a(int progress);
}
