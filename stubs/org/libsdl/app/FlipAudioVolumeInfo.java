/*
 * Stand-in for the SDL audio port's volume meter. configure(sampleRate, channels) sets the PCM
 * layout (16-bit little-endian); calculateRMS(pcm) gives the RMS level (0..1) of each 16.7 ms
 * window of the buffer, at most 100 windows.
 */
package org.libsdl.app;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class FlipAudioVolumeInfo {
    private static final int MAX_WINDOWS = 100;
    private int samplesPerWindow = 1;

    public void configure(int sampleRate, int channels) {
        samplesPerWindow = Math.max(1, (int) (sampleRate * channels * 0.0167f));
    }

    public FloatBuffer calculateRMS(ByteBuffer pcm) {
        ShortBuffer samples = pcm.duplicate().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int total = samples.remaining();
        int windows = Math.min(MAX_WINDOWS, (total + samplesPerWindow - 1) / samplesPerWindow);
        FloatBuffer levels = FloatBuffer.allocate(windows);
        for (int w = 0; w < windows; w++) {
            int from = w * samplesPerWindow;
            int to = Math.min(total, from + samplesPerWindow);
            double sum = 0;
            for (int i = from; i < to; i++) {
                double s = samples.get(i) / 32768.0;
                sum += s * s;
            }
            levels.put((float) Math.sqrt(sum / (to - from)));
        }
        levels.flip();
        return levels;
    }
}
