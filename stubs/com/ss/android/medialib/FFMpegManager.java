/*
 * Stand-in for the media library's native decoder (FFmpeg is not loaded here). A source file is
 * read as raw 16-bit stereo 44.1 kHz PCM. initPlayAudio opens one from a start time (ms) and
 * playAudioSamples gives the next chunk at the given speed (frames dropped or repeated), starting
 * over at the end when looping, then null. initPlayAudioMusic opens a voice and a music file
 * (either may be empty) and playAudioMusicSamples mixes them at their volumes. Init returns 0, or
 * -1 when nothing can be opened.
 *
 * The video editor's calls: initVideoToGraph opens an mp4 and gives {0, length ms, width, height,
 * thumbnail width, thumbnail height} (the thumbnail fits the given box), or {-1, ..} when the
 * file is no readable video; getFrameThumbnail gives a thumbnail's ARGB pixels (the platform's
 * frame when it can decode one, else a flat grey frame); rencodeToSingleFile writes the range
 * [e, f) ms of file a to file b (see Mp4File), telling the caller set by setmFFMpagCaller the
 * percent done, and returns 0, or -1 when the source cannot be read or the target written.
 */
package com.ss.android.medialib;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

public class FFMpegManager {
    private static final int FRAME_BYTES = 4;
    private static final int BYTES_PER_MS = 44100 * FRAME_BYTES / 1000;
    private static final FFMpegManager INSTANCE = new FFMpegManager();

    private RandomAccessFile audio;
    private long audioStart;
    private double speed = 1;
    private int chunkBytes = 8192;
    private boolean loop;

    private RandomAccessFile voice;
    private RandomAccessFile music;
    private volatile double voiceVolume = 1;
    private volatile double musicVolume = 1;

    private String graphPath;
    private int thumbWidth;
    private int thumbHeight;
    private volatile i caller;

    /**
     * The re-encode's source and target (a, b), range in ms (e, f) and picture size (q, r).
     */
    public static class b {
        public String a;
        public String b;
        public int e;
        public int f;
        public int q;
        public int r;
    }

    public static FFMpegManager getInstance() {
        return INSTANCE;
    }

    public synchronized int[] initVideoToGraph(String path, int maxWidth, int maxHeight) {
        Mp4File video = readVideo(path);
        if (video == null || video.width <= 0 || video.height <= 0) {
            return new int[]{-1, 0, 0, 0, 0, 0};
        }
        float scale = Math.min((float) maxWidth / video.width, (float) maxHeight / video.height);
        graphPath = path;
        thumbWidth = Math.max(1, Math.round(video.width * scale));
        thumbHeight = Math.max(1, Math.round(video.height * scale));
        return new int[]{0, video.durationMs, video.width, video.height, thumbWidth, thumbHeight};
    }

    public synchronized int[] getFrameThumbnail(int timeMs) {
        if (graphPath == null) {
            return null;
        }
        int[] pixels = new int[thumbWidth * thumbHeight];
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(graphPath);
            frame = retriever.getFrameAtTime(timeMs * 1000L);
        } catch (RuntimeException ignored) {
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        if (frame != null) {
            Bitmap.createScaledBitmap(frame, thumbWidth, thumbHeight, true)
                    .getPixels(pixels, 0, thumbWidth, 0, 0, thumbWidth, thumbHeight);
        } else {
            java.util.Arrays.fill(pixels, 0xff808080);
        }
        return pixels;
    }

    public synchronized void uninitVideoToGraph() {
        graphPath = null;
    }

    public void setmFFMpagCaller(i caller) {
        this.caller = caller;
    }

    public int rencodeToSingleFile(b info) {
        Mp4File video = readVideo(info.a);
        if (video == null) {
            return -1;
        }
        progress(0);
        byte[] part = video.part(info.e, info.f);
        progress(50);
        try (FileOutputStream out = new FileOutputStream(info.b)) {
            out.write(part);
        } catch (IOException e) {
            return -1;
        }
        progress(99);
        return 0;
    }

    private void progress(int percent) {
        i current = caller;
        if (current != null) {
            current.a(percent);
        }
    }

    private static Mp4File readVideo(String path) {
        if (!k.a(path)) {
            return null;
        }
        try {
            return Mp4File.parse(Files.readAllBytes(new File(path).toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized int initPlayAudio(String path, double speed, int bufferSize, long startMs,
            boolean loop) {
        uninitPlayAudio();
        audio = open(path, startMs);
        if (audio == null) {
            return -1;
        }
        audioStart = startMs * BYTES_PER_MS / FRAME_BYTES * FRAME_BYTES;
        this.speed = speed > 0 ? speed : 1;
        this.chunkBytes = Math.max(FRAME_BYTES, bufferSize / FRAME_BYTES * FRAME_BYTES);
        this.loop = loop;
        return 0;
    }

    public synchronized byte[] playAudioSamples() {
        if (audio == null) {
            return null;
        }
        try {
            int inBytes = (int) (chunkBytes * speed) / FRAME_BYTES * FRAME_BYTES;
            byte[] in = read(audio, Math.max(FRAME_BYTES, inBytes));
            if (in == null && loop) {
                audio.seek(audioStart);
                in = read(audio, Math.max(FRAME_BYTES, inBytes));
            }
            if (in == null) {
                return null;
            }
            int frames = (int) (in.length / FRAME_BYTES / speed);
            byte[] out = new byte[frames * FRAME_BYTES];
            for (int i = 0; i < frames; i++) {
                int from = Math.min((int) (i * speed), in.length / FRAME_BYTES - 1);
                System.arraycopy(in, from * FRAME_BYTES, out, i * FRAME_BYTES, FRAME_BYTES);
            }
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void uninitPlayAudio() {
        close(audio);
        audio = null;
    }

    public void setAudioMusicVolume(double voiceVolume, double musicVolume) {
        this.voiceVolume = voiceVolume;
        this.musicVolume = musicVolume;
    }

    public synchronized int initPlayAudioMusic(String voicePath, long voiceStartMs, double voiceVolume,
            String musicPath, long musicStartMs, double musicVolume) {
        uninitPlayAudioMusic();
        voice = open(voicePath, voiceStartMs);
        music = open(musicPath, musicStartMs);
        setAudioMusicVolume(voiceVolume, musicVolume);
        return voice == null && music == null ? -1 : 0;
    }

    public synchronized byte[] playAudioMusicSamples() {
        try {
            byte[] a = voice == null ? null : read(voice, chunkBytes);
            byte[] b = music == null ? null : read(music, chunkBytes);
            if (a == null && b == null) {
                return null;
            }
            int length = Math.max(a == null ? 0 : a.length, b == null ? 0 : b.length);
            byte[] out = new byte[length];
            for (int i = 0; i + 1 < length; i += 2) {
                double mixed = sample(a, i) * voiceVolume + sample(b, i) * musicVolume;
                int value = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixed));
                out[i] = (byte) value;
                out[i + 1] = (byte) (value >> 8);
            }
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void uninitPlayAudioMusic() {
        close(voice);
        close(music);
        voice = null;
        music = null;
    }

    private static int sample(byte[] data, int i) {
        if (data == null || i + 1 >= data.length) {
            return 0;
        }
        return (short) ((data[i] & 0xff) | (data[i + 1] << 8));
    }

    private static RandomAccessFile open(String path, long startMs) {
        if (!k.a(path)) {
            return null;
        }
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            file.seek(Math.max(0, startMs) * BYTES_PER_MS / FRAME_BYTES * FRAME_BYTES);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] read(RandomAccessFile file, int bytes) throws IOException {
        byte[] buffer = new byte[bytes];
        int read = file.read(buffer);
        if (read <= 0) {
            return null;
        }
        if (read < bytes) {
            byte[] shorter = new byte[read];
            System.arraycopy(buffer, 0, shorter, 0, read);
            return shorter;
        }
        return buffer;
    }

    private static void close(RandomAccessFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
    }
}
