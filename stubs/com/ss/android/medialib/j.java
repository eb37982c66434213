/*
 * Stand-in for the media library's effect manager as the audio player feeds it: a(start, offset)
 * the playback start and the device's output offset, a(bytes) the audio bytes played so far,
 * a(levels, count) the latest volume levels. It keeps the latest of each for the effects.
 */
package com.ss.android.medialib;

public class j {
    private static final j INSTANCE = new j();

    private volatile long startTime;
    private volatile long outputOffset;
    private volatile long playedBytes;
    private volatile float[] levels = new float[0];

    public static j c() {
        return INSTANCE;
    }

    public void a(long startTime, long outputOffset) {
        this.startTime = startTime;
        this.outputOffset = outputOffset;
        this.playedBytes = 0;
    }

    public void a(long playedBytes) {
        this.playedBytes = playedBytes;
    }

    public void a(float[] levels, int count) {
        float[] copy = new float[Math.max(0, Math.min(count, levels.length))];
        System.arraycopy(levels, 0, copy, 0, copy.length);
        this.levels = copy;
    }
}
