/*
 * Stand-in for the video engine SDK's player listener (obfuscated names kept). The engine calls
 * it on the main thread:
 * a(engine, playbackState) 0 stopped, 1 playing, 2 paused, 3 error;
 * b(engine, loadState) 1 playable, 2 stalled, 3 error;
 * a(engine, width, height) video size; c(engine, percent) buffered part;
 * b(engine) preparing; a(engine) prepared; c(engine) first frame rendered; d(engine) completed;
 * a(error) failed; a(status) the video's server status when it can't be played (e.g. 40 deleted).
 */
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.e.a;

public interface c_2 {
    void a(d_2 engine, int playbackState);

    void b(d_2 engine, int loadState);

    void a(d_2 engine, int width, int height);

    void c(d_2 engine, int percent);

    void a(d_2 engine);

    void b(d_2 engine);

    void c(d_2 engine);

    void d(d_2 engine);

    void a(a error);

    void a(int status);
}
