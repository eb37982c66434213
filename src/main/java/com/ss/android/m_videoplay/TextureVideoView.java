package com.ss.android.m_videoplay;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * The view the shared player draws into. While active it keeps its surface when it leaves the
 * window (the player moves between screens), and gives the same texture back when it is attached
 * again; once made inactive its surface is released.
 */
public class TextureVideoView extends TextureView {
    private boolean active = true;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public TextureVideoView(Context context) {
        super(context);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isSurfaceRetained() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            if (surface != null) {
                surface.release();
            }
            surface = null;
            surfaceTexture = null;
        }
    }

    /**
     * A surface over the view's current texture, made once per texture; null before the texture
     * is available.
     */
    public Surface getSurface() {
        SurfaceTexture texture = getSurfaceTexture();
        if (texture == null) {
            return null;
        }
        if (surface == null || texture != surfaceTexture) {
            if (surface != null) {
                surface.release();
            }
            surfaceTexture = texture;
            surface = new Surface(texture);
        }
        return surface;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (active && surfaceTexture != null && getSurfaceTexture() != surfaceTexture) {
            setSurfaceTexture(surfaceTexture);
        }
    }
}
