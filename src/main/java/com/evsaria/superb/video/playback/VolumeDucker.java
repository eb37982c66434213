/*
 * Keeps one shared instance that records the music-stream volume at init and can ramp that
 * stream's volume. init runs once, storing the context, the AudioManager and the starting volume.
 * duckVolume starts a four-second CountDownTimer that raises the volume from 1 up to its target in
 * steps. cancelDuck stops a ramp in progress.
 */
package com.evsaria.superb.video.playback;

import android.content.Context;
import android.media.AudioManager;
import android.os.CountDownTimer;

/**
 * @Description 保存初始化时的系统音量，并提供音量渐变
 */
public class VolumeDucker {

    Context context;

    private int savedVolume = -1; // 初始化时的系统音量
    private CountDownTimer fadeTimer; // 音量渐变Timer
    private int fadeVolume; // 当前渐变的目标音量
    AudioManager audioManager;

    /**
     * This flag is static and set under the class lock in init, so any later init call is ignored,
     * even with another context.
     */
    private static boolean initialized = false;

    private VolumeDucker() {
    }

    private AudioManager getAudioManager(Context context) {
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    public static final VolumeDucker getInstance() {
        return VolumeDucker.SingletonHolder.INSTANCE;
    }

    public synchronized static void init(Context context) {
        if (!initialized) {
            initialized = true;
            getInstance().context = context;
            getInstance().audioManager = (AudioManager) (context.getSystemService(Context.AUDIO_SERVICE));
            getInstance().setSavedVolume(getInstance().getVolume(context));
        }
    }

    /**
     * Returns current Android Music volume
     *
     * @param c App Context
     * @return current media volume, or -1 if the context is null
     */
    public int getVolume(Context c) {
        return c == null ? -1 : getAudioManager(c).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void duckVolume(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // While a ramp is running, the live volume is only partway up, so that ramp's target is
        // reused instead. This keeps a second call from ramping to a lower level.
        final int volume = fadeTimer != null ? fadeVolume : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        cancelDuck();
        fadeVolume = volume;
        // At volume 0 nothing is scheduled, and any earlier ramp has already been cancelled above.
        if (volume > 0) {
            fadeTimer = new CountDownTimer(4000, 400) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Rises linearly from 0 to volume as time passes, floored at 1. Example:
                    // volume 10 with 2000 ms left gives 5; with 3800 ms left it gives 0.5, which
                    // is raised to 1.
                    float calculatedVolume = volume * (1.0f - millisUntilFinished * 1.0f / 4000);
                    calculatedVolume = calculatedVolume < 1f ? 1f : calculatedVolume;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) calculatedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }

                @Override
                public void onFinish() {
                    // 渐变结束时设为原来的音量
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    // Clearing the field makes the next duckVolume read the live volume again.
                    fadeTimer = null;
                }
            }.start();
        }

    }

    /**
     * Gets the volume saved during init
     *
     * @return the saved volume
     */
    public int getSavedVolume(Context context) {
        return savedVolume;
    }

    public void setSavedVolume(int savedVolume) {
        this.savedVolume = savedVolume;
    }

    /**
     * 取消音量渐变
     */
    public void cancelDuck() {
        if (fadeTimer != null) {
            fadeTimer.cancel();
            fadeTimer = null;
        }
    }

    private static class SingletonHolder {
        private static final VolumeDucker INSTANCE = new VolumeDucker();
    }

}
