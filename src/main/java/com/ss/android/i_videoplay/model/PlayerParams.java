/*
 * Carries the settings for one playback request. Callers fill a Builder with chained setters, and
 * build copies every builder field into a new PlayerParams. The surface holder and the view are
 * held only through weak references, so their getters can return null once those objects are
 * collected or if none was given. The view, listener and surface can still be changed after
 * building, while the other fields are fixed at that point.
 */
package com.ss.android.i_videoplay.model;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.ss.android.i_videoplay.callback.IPlayListener;
import com.evsaria.android.base.model.ImageModel;

import java.lang.ref.WeakReference;

public class PlayerParams {

    /**
     * Each setter stores one value and returns the same builder so calls can be chained; fields
     * left unset keep Java defaults.
     */
    public static class Builder {

        private int mode;
        private int position;
        private boolean looping;
        private SurfaceHolder surfaceHolder;
        private boolean muted;
        private Drawable placeholder;
        private Rect clipRect;
        private View view;
        private Object tag;
        private IPlayListener listener;
        private ImageModel coverImage;
        private PowerManager.WakeLock wakeLock;
        private int retryCount;
        private String cacheKey;
        private boolean fullScreen;
        private String title;
        private long duration;
        private boolean hardwareDecode;

        public Builder setPosition(int position) {
            // Negative positions are clamped, so -500 becomes 0 while 1200 is kept.
            this.position = position > 0 ? position : 0;
            return this;
        }

        public Builder setLooping(boolean looping) {
            this.looping = looping;
            return this;
        }

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder setListener(IPlayListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCoverImage(ImageModel coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setHardwareDecode(boolean hardwareDecode) {
            this.hardwareDecode = hardwareDecode;
            return this;
        }

        /**
         * Each call makes a separate PlayerParams from the builder's current values, so one
         * builder can yield several.
         */
        public PlayerParams build() {
            return new PlayerParams(this);
        }
    }

    private int mode;
    private int position;
    private boolean looping;
    /**
     * Held weakly so that this object does not keep the holder alive.
     */
    private WeakReference<SurfaceHolder> surfaceHolder;
    private boolean muted;
    private final Drawable placeholder;
    private final Rect clipRect;
    private WeakReference<View> view;
    private final Object tag;
    private IPlayListener listener;
    private final ImageModel coverImage;
    private final PowerManager.WakeLock wakeLock;
    private final int retryCount;
    private String cacheKey;
    private boolean fullScreen;
    /**
     * Not taken from the builder; it stays null until setSurface is called.
     */
    private Surface surface;
    private String title;
    private long duration;
    private boolean hardwareDecode;

    private PlayerParams(Builder builder) {
        mode = builder.mode;
        position = builder.position;
        looping = builder.looping;
        // A null holder still gets a WeakReference, so getSurfaceHolder returns null instead of
        // failing.
        surfaceHolder = new WeakReference<>(builder.surfaceHolder);
        muted = builder.muted;
        placeholder = builder.placeholder;
        clipRect = builder.clipRect;
        view = new WeakReference<>(builder.view);
        tag = builder.tag;
        listener = builder.listener;
        coverImage = builder.coverImage;
        wakeLock = builder.wakeLock;
        retryCount = builder.retryCount;
        cacheKey = builder.cacheKey;
        fullScreen = builder.fullScreen;
        title = builder.title;
        duration = builder.duration;
        hardwareDecode = builder.hardwareDecode;
    }

    public boolean isLooping() {
        return looping;
    }

    public int getPosition() {
        return position;
    }

    public SurfaceHolder getSurfaceHolder() {
        // Null if the holder was collected or never set, so callers must check the result.
        return surfaceHolder.get();
    }

    public Surface getSurface() {
        return surface;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }


    public boolean isMuted() {
        return muted;
    }

    public View getView() {
        // Uses the same weak lookup as the holder: null after collection or when no view was
        // given.
        return view.get();
    }

    public void setView(View view){
        // Replaces the reference rather than updating it, so the old view is no longer reachable
        // through this object.
        this.view = new WeakReference(view);;
    }

    public Object getTag() {
        return tag;
    }

    public IPlayListener getListener() {
        return listener;
    }

    public void setListener(IPlayListener playListener){
         listener = playListener;
    }

    public ImageModel getCoverImage() {
        return coverImage;
    }

    public PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The name of the screen the play is meant for; the producers set it as the title.
     */
    public String getCacheKey() {
        // Falls back to the title while no cache key is stored: with title Clip and a null key,
        // this returns Clip.
        return cacheKey != null ? cacheKey : title;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isHardwareDecode() {
        return hardwareDecode;
    }


}
