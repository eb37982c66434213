/*
 * Merges several player listeners into one, so a player that accepts a single IPlayListener can
 * notify all of them. combine returns an anonymous listener whose every callback loops over the
 * captured array in argument order and forwards the same arguments unchanged. The array is kept as
 * passed and read on each callback. A null array makes every callback do nothing, while a null
 * element throws when it is reached. An exception from one listener stops the listeners after it
 * for that callback.
 */
package com.evsaria.superb.video.playback;

import com.ss.android.i_videoplay.callback.IPlayListener;

public class PlayListeners {

    /**
     * Callers may pass listeners one by one or as a single array. With an array, later changes to
     * its slots affect the combined listener, because the slots are read at each call.
     */
    public static IPlayListener combine(final IPlayListener... playListeners) {
        return new IPlayListener() {

            @Override
            public void onVideoPrepare() {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onVideoPrepare();
                    }
                }
            }

            @Override
            public void onVideoStart() {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onVideoStart();
                    }
                }
            }

            @Override
            public void onVideoResume() {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onVideoResume();
                    }
                }
            }

            @Override
            public void onVideoPause(int interruptType) {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener .onVideoPause(interruptType);
                    }
                }
            }

            @Override
            public void onVideoComplete() {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onVideoComplete();
                    }
                }
            }

            @Override
            public void onVideoRelease() {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onVideoRelease();
                    }
                }
            }

            @Override
            public void onVideoOver() {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onVideoOver();
                    }
                }
            }

            @Override
            public void onUpdateProgress(int i) {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onUpdateProgress(i);
                    }
                }
            }

            @Override
            public void onEnterFullScreen() {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onEnterFullScreen();
                    }
                }
            }

            @Override
            public void onExitFullScreen() {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onExitFullScreen();
                    }
                }
            }

            @Override
            public void onSetMute(boolean b) {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onSetMute(b);
                    }
                }
            }

            @Override
            public void onSeekProgress(int i) {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onSeekProgress(i);
                    }
                }
            }

            @Override
            public void setAutoPlay(boolean b) {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.setAutoPlay(b);
                    }
                }
            }

            @Override
            public void onControllerShowOrHide(boolean b) {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onControllerShowOrHide(b);
                    }
                }
            }

            @Override
            public void onError(int i, int i1) {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onError(i, i1);
                    }
                }
            }

            @Override
            public void onReplay() {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onReplay();
                    }
                }
            }

            @Override
            public void onLoopPlay() {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onLoopPlay();
                    }
                }
            }

            @Override
            public void onSeekStart() {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onSeekStart();
                    }
                }
            }

            @Override
            public void onSeekComplete() {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onSeekComplete();
                    }
                }
            }

            @Override
            public void doResume() {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.doResume();
                    }
                }
            }

            @Override
            public void doPlay(int i) {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.doPlay(i);
                    }
                }
            }

            @Override
            public void onInfoBufferingStart() {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onInfoBufferingStart();
                    }
                }
            }

            @Override
            public void onInfoBufferingEnd(boolean b) {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onInfoBufferingEnd(b);
                    }
                }
            }

            @Override
            public void onSurfaceViewClicked() {
                if (playListeners != null) {
                    for (IPlayListener playListener : playListeners) {
                        playListener.onSurfaceViewClicked();
                    }
                }
            }
        };
    }
}
