/*
 * Stand-in for the video engine SDK's info listener (obfuscated name kept): told the outcome of
 * the play-info fetch, with the error (null on success) and the media URL chosen.
 */
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.e.a;

public interface i {
    void a(a error, String url);
}
