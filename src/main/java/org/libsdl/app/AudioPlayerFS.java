/*
 * Plays decoded PCM audio through a single 44.1 kHz, stereo, 16-bit streaming AudioTrack. The
 * caller first creates the track with initAudioPlayerFS. A play method then starts a background
 * thread that pulls sample chunks from FFMpegManager and writes them to the track. That is either
 * one music file with speed, trim and loop, or a mix of a source audio and a music file. Each
 * thread polls the shared isFinished flag, which is cleared when a thread starts and set by
 * stopAudioImmediately. While vibe is enabled, each music chunk also becomes a run of volume
 * levels, measured from the samples or read from caller-supplied taps, and passed to j.c().
 */
package org.libsdl.app;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.medialib.FFMpegManager;
import com.ss.android.medialib.j;
import com.ss.android.medialib.k;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioPlayerFS {
    private static final String TAG = "AudioPlayerFS";
    private AudioTrack mMusicAudioTrack = null;
    /**
     * Twice the platform minimum buffer size in bytes. It sizes the track, is passed to the
     * decoder, and selects the sync offset in the music thread.
     */
    private long mMinBufSize = 0;
    private Thread mPlayMusicThread = null;
    private Thread mPlayAudioMusicThread = null;

    /**
     * Volatile because the playback threads poll it in their loops while other threads set it.
     */
    private volatile boolean isFinished = false;
    private boolean inited = false;
    private ICompletionCallback mCompletionCallback;

    /**
     * One volume level per 16.7 ms slot of the source. It is used instead of measured RMS while
     * isProvidedFromServer is set.
     */
    private float[] volumeTaps;
    private FlipAudioVolumeInfo flipAudioVolumeInfo = null;
    /**
     * Scratch space for one chunk's levels, overwritten on each call and handed to j.c().
     */
    private float[] rmsArray = new float[100];
    private AtomicBoolean enableVibe = new AtomicBoolean();
    /**
     * A fractional position into volumeTaps, kept as a float so that partial taps per chunk add up
     * across chunks.
     */
    private float currentVolumeIndex = 0;
    /**
     * Selects the level source in calculateAudioAndUpdate. The taps overload of playAudio sets it,
     * and the music thread clears it when it ends.
     */
    private boolean isProvidedFromServer = false;
    private FFMpegManager ffmpegManager = FFMpegManager.getInstance();
    private j mFaceBeautyManager = j.c();

    public boolean initAudioPlayerFS(){
        // Init, uninit and the playback threads' use of the track are serialized on this object.
        // The play and stop methods are not.
        synchronized (this) {
            if(!inited) {
                // Example: a platform minimum of 14112 bytes gives 28224, which is at most 30000,
                // so the music thread uses no offset. A zero or negative result aborts init.
                mMinBufSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) * 2;
                if(mMinBufSize <= 0) {
                    return false;
                }
                initMusicAudioTrack();
                // Set only after the track exists, so a failed size lookup leaves the player
                // uninitialized and init can be called again.
                inited = true;
            }
            return true;
        }
    }

    public void uninitAudioPlayerFS(){
        synchronized (this) {
            if (inited) {
                // Playback threads check this flag under the same lock, so after uninit they skip
                // writes and play instead of using the released track.
                inited = false;
                releaseMusicAudioTrack();
            }
        }
    }

    /**
     * Returns 0 after starting the music thread, or -1 if the player is not initialized. It
     * returns -2 if k.a rejects the path, -3 if speed is outside 0.3 to 3.1 inclusive, and -4 for
     * a negative start. It does not touch isProvidedFromServer.
     */
    public int playAudio(final String path, final double speed, final long musicStart, final long slideStart, final boolean loop){
        if (!inited){
            return -1;
        }

        if (!k.a(path)){
            return -2;
        }
        //speed
        if (speed < 0.3 || speed > 3.1) {
            return -3;
        }
        //music start
        if (musicStart < 0) {
            return -4;
        }
        runPlayMusicThread(path, speed, musicStart, slideStart, loop);
        return 0;
    }

    /**
     * Runs the same checks as the other overload, but calls initAudioPlayerFS instead of returning
     * -1 and continues whatever that returns. It also makes the thread take vibe levels from
     * volumeTaps.
     */
    public int playAudio(final String path, final double speed, final long musicStart, final long slideStart, final float[] volumeTaps, final boolean loop) {
        if (!inited) {
            initAudioPlayerFS();
        }

        if (!k.a(path)) {
            return -2;
        }

        if (speed < 0.3 || speed > 3.1) {
            return -3;
        }

        //music start
        if (musicStart < 0) {
            return -4;
        }

        this.volumeTaps = volumeTaps;
        isProvidedFromServer = true;
        runPlayMusicThread(path, speed, musicStart, slideStart, loop);

        return 0;
    }

    /**
     * Either path may be empty or null, which skips its check. A non-empty path that k.a rejects
     * gives -2 for the source or -3 for the music. A return of 0 only means the thread started.
     */
    public int playAudioMusic(final String srcAudioPath, final long audio_inpoint, final double audio_volume, final String musicPath, final long music_inpoint, final double music_volume) {
        if (!inited){
            initAudioPlayerFS();
        }
        if (TextUtils.isEmpty(srcAudioPath) == false && k.a(srcAudioPath) == false){
            return -2;
        }

        if (TextUtils.isEmpty(musicPath) == false && k.a(musicPath) == false){
            return -3;
        }

        runPlayAudioMusicThread(srcAudioPath, audio_inpoint, audio_volume, musicPath, music_inpoint, music_volume);

        return 0;
    }

    public void stopAudioImmediately() {
        // Only raises the flag. Each playback loop sees it on its next pass, so one more chunk may
        // still be written.
        isFinished = true;
    }

    /**
     * Joins without setting isFinished, so call stopAudioImmediately first. Otherwise the mix
     * thread never leaves its loop. Exceptions from join are swallowed, and both references are
     * cleared either way.
     */
    public void stopAudio(){
        if (mPlayMusicThread != null){
            try {
                com.ss.android.medialib.b.b.b(TAG, "mPlayMusicThread join...");
                mPlayMusicThread.join();
            }catch (Exception e){

            }
        }
        mPlayMusicThread = null;

        if(mPlayAudioMusicThread != null){
            try {
                com.ss.android.medialib.b.b.b(TAG, "mPlayAudioMusicThread join...");
                mPlayAudioMusicThread.join();
            }catch (Exception e){

            }
        }
        mPlayAudioMusicThread = null;
    }

    public void setAudioMusicVolume(double audio_volume, double music_volume) {
        ffmpegManager.setAudioMusicVolume(audio_volume, music_volume);
    }

    private void initMusicAudioTrack() {
        // Releasing first means a repeated init never leaves an earlier track allocated.
        releaseMusicAudioTrack();
        mMusicAudioTrack = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, (int) mMinBufSize, AudioTrack.MODE_STREAM);
    }

    private void releaseMusicAudioTrack() {
        if (mMusicAudioTrack != null) {
            mMusicAudioTrack.flush();

            // stop throws IllegalStateException on a track that is not initialized, so it is only
            // called on one that is.
            if (mMusicAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                mMusicAudioTrack.stop();
            }

            mMusicAudioTrack.release();
            mMusicAudioTrack = null;
        }
    }

    /**
     * @param path             音频文件路径
     * @param audioTspeed      音频速度
     * @param audioTrimIn      音频开始时间，与signature inpoint一致
     * @param signatureInpoint 全局signature的开始播放时间,增加它是为了用signature inpoint 与音频 inpoint相减，得到signature与音频的相对位置，去seek音频
     * @param loop             是否循环播放
     */
    private void runPlayMusicThread(final String path, final double audioTspeed, final long audioTrimIn, final long signatureInpoint, final boolean loop) {
        // Cleared before the thread starts, so an earlier stop request does not end the new run at
        // once.
        isFinished = false;
        mPlayMusicThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String model = Build.MODEL;
                ffmpegManager.initPlayAudio(path, audioTspeed, (int) mMinBufSize, audioTrimIn, loop);
                byte[] samples;
                boolean isCompleted = false;
                try {
                    long offsetTime = 0;
                    // Devices with a buffer of at most 30000 bytes that are not in
                    // AudioOffsetListConfig get no offset. All others get -300000, which is passed
                    // with the start position to the j instance.
                    if (mMinBufSize <= 30000 && (AudioOffsetListConfig.has(model) == false)) {
                        offsetTime = 0;
                    } else {
                        offsetTime = -300000;
                        Log.i("LiveStreamPlayer1", "offsetTime = -300000;");
                    }

                    long totalPickSize = 0;
                    // The relative start is the trim point minus the global inpoint, for example
                    // 2000 minus 500 gives 1500.
                    mFaceBeautyManager.a(audioTrimIn - signatureInpoint, offsetTime);
                    // At 16.7 ms per tap, 1500 / 16.7 is about 89.8, so tap reading starts at slot
                    // 89. A negative difference gives a negative index, which
                    // calculateAudioAndUpdate reads as level zero.
                    currentVolumeIndex = (audioTrimIn - signatureInpoint)*1.0f/16.7f;
                    // One chunk is written before play() so the track starts with data queued. An
                    // empty first chunk is skipped here and is not treated as the end.
                    samples = ffmpegManager.playAudioSamples();

                    if (samples != null && samples.length > 0) {
                        totalPickSize += samples.length;
                        if (enableVibe.get()) {
                            calculateAudioAndUpdate(samples, (float) audioTspeed);
                        }

                        synchronized (AudioPlayerFS.this) {
                            if (mMusicAudioTrack != null && inited) {
                                mMusicAudioTrack.write(samples, 0, samples.length);
                            }
                        }
                    }
                    // The running count of bytes pulled is passed after the first chunk and after
                    // each later one.
                    mFaceBeautyManager.a(totalPickSize);
                    //Start playing
                    synchronized (AudioPlayerFS.this) {
                        if (mMusicAudioTrack != null && inited) {
                            mMusicAudioTrack.play();
                        }
                    }

                    while (isFinished == false) {
                        samples = ffmpegManager.playAudioSamples();
                        Log.i("LiveStreamPlayer1", "playAudioSamples ******");
                        // An empty chunk ends the loop. It is the only path that reports
                        // completion as true.
                        if (samples == null || samples.length <= 0) {
                            com.ss.android.medialib.b.b.c(TAG, "Play music end!");
                            isCompleted = true;
                            break;
                        }

                        totalPickSize += samples.length;

                        if (enableVibe.get()) {
                            if (isFinished == false) {
                                calculateAudioAndUpdate(samples, (float) audioTspeed);
                            }
                        }

                        synchronized (AudioPlayerFS.this) {
                            if (mMusicAudioTrack != null && inited) {
                                mMusicAudioTrack.write(samples, 0, samples.length);
                            }
                        }

                        mFaceBeautyManager.a(totalPickSize);
                    }
                    Log.i("LiveStreamPlayer1", "isFinished = true");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached after a normal end, a stop, or an exception caught above.
                ffmpegManager.uninitPlayAudio();

                // Reset so that a later playAudio without taps goes back to measured RMS.
                isProvidedFromServer = false;
                // onComplete runs on the playback thread. false means the run was stopped or
                // failed.
                if (mCompletionCallback != null) {
                    mCompletionCallback.onComplete(isCompleted);
                }
            }
        });

        mPlayMusicThread.start();
    }

    /**
     * Fills rmsArray with one level per tap for this chunk and passes it, with its count, to
     * j.c(). Before sending, it rechecks enableVibe and isFinished so that no levels go out after
     * a stop.
     */
    private void calculateAudioAndUpdate(byte[] raw, float speed) {
        if (isProvidedFromServer == false) {
            //wrap byte[] to bytebuffer
            ByteBuffer byteBuffer = ByteBuffer.wrap(raw);
            // Needs setEnableVibe(true) to have created flipAudioVolumeInfo. The returned buffer's
            // values are copied up to its limit.
            FloatBuffer buffer = flipAudioVolumeInfo.calculateRMS(byteBuffer);
            for (int i = 0; i < buffer.limit(); i++) {
                rmsArray[i] = buffer.get();
            }

            if (enableVibe.get()) {
                if (isFinished == false) {
                    j.c().a(rmsArray,
                            buffer.limit());
                }
            }
        } else {
            // 44100Hz、双声道、16位：按数据时长和速度换算成音量点数，16.7ms为1个点
            float tapCount = (raw.length * 1.0f / (44100 * 2 * 2)) * 1000.0f * speed / 16.7f;
            // For a 4096-byte chunk at speed 1, 4096 / 176400 s is about 23.2 ms. Divided by 16.7
            // that gives about 1.39 taps, so slots i = 0 and 1 are filled and the index advances
            // by 1.39. Filling stops at the end of volumeTaps.
            for (int i = 0; ((i < tapCount) && (currentVolumeIndex + i) < volumeTaps.length); i++) {
                // Negative positions, from a trim before the global inpoint, read as silence. The
                // cast truncates the fractional index.
                rmsArray[i] = (currentVolumeIndex + i) < 0 ? 0 : volumeTaps[(int) (currentVolumeIndex + i)];
            }
            currentVolumeIndex += tapCount;

            if (enableVibe.get()) {
                if (isFinished == false) {
                    // The count is truncated, so 1.39 taps reports 1 even though two slots were
                    // filled.
                    j.c().a(rmsArray, (int) tapCount);
                }
            }
        }
    }

    private void runPlayAudioMusicThread(final String srcAudioPath, final long audio_inpoint, final double audio_volume, final String musicPath, final long music_inpoint, final double music_volume){
        isFinished = false;
        mPlayAudioMusicThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A non-zero init result cleans up the decoder and ends the thread without
                // touching the track.
                if (ffmpegManager.initPlayAudioMusic(srcAudioPath, audio_inpoint, audio_volume, musicPath, music_inpoint, music_volume) != 0){
                    ffmpegManager.uninitPlayAudioMusic();
                    return;
                }

                try {
                    byte[] samples = ffmpegManager.playAudioMusicSamples();
                    // Write and play happen in one hold of the lock, so uninit cannot release the
                    // track between them.
                    synchronized (AudioPlayerFS.this) {
                        if (samples != null && samples.length > 0 && mMusicAudioTrack != null && inited) {
                            mMusicAudioTrack.write(samples, 0, samples.length);
                        }
                        //Start playing
                        if (mMusicAudioTrack != null && inited) {
                            mMusicAudioTrack.play();
                        }
                    }

                    while (isFinished == false) {
                        samples = ffmpegManager.playAudioMusicSamples();
                        // Empty chunks do not end this mode. Only isFinished stops the loop, so it
                        // keeps polling the decoder.
                        if (samples == null || samples.length <= 0) {
                            continue;
                        }

                        synchronized (AudioPlayerFS.this) {
                            if (mMusicAudioTrack != null && inited) {
                                mMusicAudioTrack.write(samples, 0, samples.length);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after a stop or a caught exception, so the decoder is always
                // uninitialized once the loop ends.
                ffmpegManager.uninitPlayAudioMusic();
            }
        });

        mPlayAudioMusicThread.start();
    }

    public AtomicBoolean getEnableVibe() {
        return enableVibe;
    }

    public void setOnCompletedCallback(ICompletionCallback callback){
        mCompletionCallback = callback;
    }

    /**
     * The RMS helper is created on the first enable, configured for 44100 Hz and 2 channels to
     * match the track, and kept when vibe is turned off. A null argument throws when it is
     * unboxed.
     */
    public void setEnableVibe(Boolean enableVibe) {
        if (enableVibe == true && flipAudioVolumeInfo == null) {
            flipAudioVolumeInfo = new FlipAudioVolumeInfo();
            flipAudioVolumeInfo.configure(44100, 2);
        }

        this.enableVibe.set(enableVibe);
    }

    public interface ICompletionCallback{
        void onComplete(boolean isCompleted);
    }

    /**
     * True only for a non-empty path that names an existing file or directory. Any exception
     * during the check gives false.
     */
    public boolean fileIsExists(String strFile) {
        if (TextUtils.isEmpty(strFile)) {
            return false;
        }

        boolean result = false;
        try {
            File f = new File(strFile);
            result = f.exists();
        } catch (Exception e) {
        }

        return result;
    }
}
