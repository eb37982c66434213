/*
 * Base for notifiers that alert without posting a system notification. show() vibrates and plays a
 * sound, using the values stored by the setters. Subclasses add their own display and then call
 * super.show() for these effects.
 */
package com.evsaria.android.m_pushui.notifier;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

public abstract class AbstractNotifier implements Notifier {

    private static final String logTag = AbstractNotifier.class.getSimpleName();

    protected final Context context;

    private Uri soundUri;
    private long[] vibratePattern;

    AbstractNotifier(Context context) {
        this.context = context;
    }

    @Override
    public void show() {
        final Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vb != null && vibratePattern != null) {
            // A repeat index of -1 plays the pattern once.
            vb.vibrate(vibratePattern, -1);
        }

        if (soundUri != null) {
            MediaPlayer mp = null;
            String scheme = soundUri.getScheme();
            // file and content URIs are opened directly. Any scheme other than these and
            // android.resource plays nothing.
            if ("file".equals(scheme) || "content".equals(scheme)) {
                mp = MediaPlayer.create(context, soundUri);
            } else if ("android.resource".equals(scheme)) {
                mp = MediaPlayer.create(context, Integer.parseInt(soundUri.getLastPathSegment()));
            }

            if (mp != null) {
                final MediaPlayer mediaPlayer = mp;
                // Each player releases itself on completion or on error, because no reference to
                // it is kept after show() returns.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mediaPlayer.release();
                    }
                });
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        mediaPlayer.release();
                        return true;
                    }
                });

                mp.setLooping(false);
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.start();

            }
        }
    }

    @Override
    public Notifier setSound(Uri sound) {
        this.soundUri = sound;
        return this;
    }

    @Override
    public Notifier setVibrate(long[] vibrate) {
        this.vibratePattern = vibrate;
        return this;
    }
}
