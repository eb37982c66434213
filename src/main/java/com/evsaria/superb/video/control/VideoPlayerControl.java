/*
 * Player controls for mute, fullscreen and looping, plus read-only playing state, current position
 * and duration.
 */
package com.evsaria.superb.video.control;

public interface VideoPlayerControl {
    void setMuted(boolean muted);
    boolean isMuted();
    void setFullscreen(boolean fullscreen);
    boolean isFullscreen();
    void setLooping(boolean looping);
    boolean isLooping();
    boolean isPlaying();
    int getCurrentPosition();
    int getDuration();
}
