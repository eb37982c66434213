/*
 * Stand-in for the ies UI kit's FullscreenVideoFrame: the frame a web page's fullscreen video is
 * shown in; the back key, while it has focus, asks the listener to leave fullscreen.
 */
package com.evsaria.ies.uikit.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class FullscreenVideoFrame extends FrameLayout {
    private Listener listener;

    public interface Listener {
        void onExitFullscreen();
    }

    public FullscreenVideoFrame(Context context) {
        this(context, null);
    }

    public FullscreenVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && listener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                listener.onExitFullscreen();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
