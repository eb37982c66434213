/*
 * Wraps one Android MediaPlayer so that player operations run as numbered messages on a dedicated
 * HandlerThread, with results reported as numbered events to a Handler supplied by the caller. The
 * public methods (startPlay, start, pause, seekTo, releasePlayer and others) mostly just enqueue
 * messages. handleMsg carries them out after checking a state field that tracks the MediaPlayer
 * lifecycle by hand. Most operations arm a 5-second watchdog on a second thread; if a step does
 * not return in time, that thread rebuilds the player thread and replays the last recorded
 * set-source, set-display and prepare messages. Prepare timeouts and errors reported through
 * onError and onCompletion trigger rebuilds that can switch to a fallback path from the
 * VideoSource.
 */
package com.ss.android.m_videoplay.playermanager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ss.android.i_videoplay.model.PlayerParams;
import com.ss.android.i_videoplay.model.VideoSource;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.collection.WeakHandler;

import java.util.ArrayList;

/**
 * The same object receives all six MediaPlayer callbacks and, as the WeakHandler callback, every
 * message sent to playerHandler, so listener code and handleMsg share the state, retry counters
 * and seek action below.
 */
public class MediaPlayerWrapper implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer
        .OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer
        .OnPreparedListener, MediaPlayer.OnSeekCompleteListener, WeakHandler.IHandler {

    /**
     * Keeps the application context rather than the one passed in, so the wrapper does not keep an
     * Activity reachable; it is used only to reach the AudioManager.
     */
    private Context context;
    /**
     * Posts to playerThread's looper and dispatches to handleMsg; startPlayerThread replaces it
     * after each recovery, so the current field must be read at send time and never cached.
     */
    private Handler playerHandler;
    /**
     * Target of every postEvent; when null, events are silently dropped.
     */
    private Handler eventHandler;

    private HandlerThread playerThread;
    private MediaPlayer mediaPlayer;

    /**
     * A separate thread, so the watchdog message 120 can still be handled while the player thread
     * is stuck inside a MediaPlayer call.
     */
    private HandlerThread recoverThread;
    private Handler recoverHandler;

    //record pending messages.
    private ArrayList<Message> pendingMessages;

    /**
     * Only compared for equality through inState, so the values just need to be distinct. IDLE is
     * restored by createMediaPlayer and by OP_RESET; RELEASED is set only by
     * releasePlayerInternal.
     */
    private static final int STAT_IDEL = 0xC9; //after call reset() or or Create player.
    private static final int STAT_ERROR = 0xC8;
    private static final int STAT_INITIALIZED = 0xCA;
    private static final int STAT_PREPARING = 0xCC;
    private static final int STAT_PREPARED = 0xCD;
    private static final int STAT_PLAYING = 0xCE;
    private static final int STAT_PAUSED = 0xCF;
    private static final int STAT_PLAYBACK_COMPLETED = 0xD1;
    private static final int STAT_STOPPED = 0xD0;
    private static final int STAT_RELEASED = 0xCB;
    private int state = STAT_IDEL;
    /**
     * Guards creating and releasing mediaPlayer and swapping its prepared listener between this
     * object and dummyPreparedListener.
     */
    private final Object playerLock = new Object();
    /**
     * Runs on recoverThread. Message 120 reaches it only when a handleMsg step armed the watchdog
     * and did not remove it within 5 seconds.
     */
    private WeakHandler.IHandler recoverCallback = new WeakHandler.IHandler() {
        @Override
        public void handleMsg(Message msg) {
            switch (msg.what) {
                case 120: // recover player thread
                    Logger.d("MediaPlay_MediaPlayerWrapper2", "handle recover player thread.");
                    // Quitting the old looper discards whatever was still queued there.
                    // startPlayerThread then assigns a fresh playerHandler, so the replay below
                    // goes to the new thread.
                    destroyPlayerThread();
                    startPlayerThread();
                    synchronized (pendingMessages) {
                        for (Message tempMsg : pendingMessages) {
                            Logger.d("MediaPlay_MediaPlayerWrapper2", "send action:" + tempMsg.what);
                            // Sends a copy of each recorded message because a Message can be
                            // enqueued only once; the recorded templates themselves are never
                            // sent.
                            Message dupeMessage = new Message();
                            dupeMessage.what = tempMsg.what;
                            dupeMessage.obj = tempMsg.obj;
                            playerHandler.sendMessage(dupeMessage);
                        }
                        // Called while the list is still locked; Java monitors are reentrant, so
                        // the nested synchronized block inside does not deadlock.
                        clearRecordedMessages();
                    }
                    break;
            }
        }
    };

    /**
     * Null until the first valid startPlay; the start-play branch and every rebuild path read it
     * to choose the data source.
     */
    private VideoSource playingInfo;
    private PlayerParams playingConfig;
    /**
     * Set to true by the first prepare timeout. From then on, rebuilds use the title when it is
     * non-empty, otherwise the url, instead of the local path or path.
     */
    private boolean playingFallback;

    /**
     * Saved by pause, stop and seek. After a later re-prepare, onPrepared seeks back here;
     * startPlay resets it to 0 so a new play begins from the configured position.
     */
    private int playPositionAfterError;
    /**
     * Filled in by onError and cleared before each prepare and release. A non-zero value seen in
     * onCompletion before the player was prepared triggers a retry.
     */
    private int playerErrorWhat;
    private int playerErrorExtra;
    /**
     * Counts error completions since the last startPlay; onCompletion gives up when it reaches 3.
     */
    private int errorRetryCount;
    /**
     * Counts prepare timeouts since the last startPlay; OP_PREPARE_TIMEOUT gives up once it
     * exceeds 3 and no unused fallback remains.
     */
    private int prepareRetryCount;
    /**
     * True between onPrepared and the next release. It decides whether an error completion is a
     * failed start that is worth retrying.
     */
    private boolean isPrepared;
    //音量
    private float savedVolume = 0;

    public MediaPlayerWrapper(Context context, Handler eventHandler) {
        this.context = context.getApplicationContext();
        this.eventHandler = eventHandler;
        startPlayerThread();
        recoverThread = new HandlerThread("MediaPlayer_Recover_HandlerThread");
        recoverThread.start();
        recoverHandler = new WeakHandler(recoverThread.getLooper(), recoverCallback);
        pendingMessages = new ArrayList<>();
        createMediaPlayer();
    }

    /**
     * Runs directly on the caller's thread, not through the handler. The fraction is recomputed
     * before every mute or unmute; for example, stream volume 7 of 15 gives about 0.47. When the
     * maximum is 0, the previous fraction is kept, and unmuting restores that gain on both
     * channels.
     */
    public void setMuted(boolean muted) {
        if (mediaPlayer != null) {
            float maxVolume = getMaxVolume();
            if (maxVolume > 0) {
                savedVolume = getVolume() / maxVolume;
            }
            if (muted) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(savedVolume, savedVolume);
            }
        }
    }

    /**
     * Returns the music stream volume in device steps, clamped at 0. It returns 0 when there is no
     * context or no AudioManager.
     */
    public float getVolume() {
        if (context == null) {
            return 0;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = audioManager != null ? audioManager.getStreamVolume
                (AudioManager.STREAM_MUSIC) : 0;
        return streamVolume < 0 ? 0 : streamVolume;
    }

    /**
     * Returns the number of volume steps of the music stream, clamped at 0, with the same
     * fallbacks as getVolume.
     */
    public float getMaxVolume() {
        if (context == null) {
            return 0;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int streamMaxVolume = audioManager != null ? audioManager.getStreamMaxVolume(AudioManager
                .STREAM_MUSIC) : 0;
        return streamMaxVolume < 0 ? 0 : streamMaxVolume;
    }

    /**
     * Quits the player looper, which drops its pending messages, then interrupts the thread.
     * playerHandler still points at the dead looper until startPlayerThread replaces it. It is
     * public, but recoverCallback pairs it with a restart.
     */
    public void destroyPlayerThread() {
        Logger.d("MediaPlay_MediaPlayerWrapper2", "destroy media player thread.");
        if (playerHandler != null && playerHandler.getLooper() != null) {
            try {
                playerHandler.getLooper().quit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (playerThread != null) {
            final Thread tempThread = playerThread;
            playerThread = null;
            try {
                tempThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * HandlerThread.getLooper blocks until the new thread has created its looper, so playerHandler
     * is ready when this returns.
     */
    private void startPlayerThread() {
        playerThread = new HandlerThread("MediaPlayer_HandlerThread");
        playerThread.start();
        playerHandler = new WeakHandler(playerThread.getLooper(), this);
        Logger.d("MediaPlay_MediaPlayerWrapper2", "create media player thread");
    }

    /**
     * Registers this object for all six callbacks and applies looping from the current config. In
     * the constructor no config exists yet, so looping starts off until onPrepared sets it.
     */
    private void createMediaPlayer() {
        Logger.e("MediaPlay_MediaPlayerWrapper2", "createMediaPlayer");
        synchronized (playerLock) {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnInfoListener(this);

            mediaPlayer.setLooping(playingConfig != null && playingConfig.isLooping());
            state = STAT_IDEL;
        }
    }

    /**
     * Event 319 is posted only when an old player actually existed and was released.
     */
    private void recreatePlayer() {
        if (mediaPlayer != null) {
            releasePlayerInternal();
            postEvent(319, null);
        }
        createMediaPlayer();
    }

    private void postEvent(int event, Object data) {
        if (eventHandler != null) {
            eventHandler.obtainMessage(event, data).sendToTarget();
        }
    }

    boolean hasPlayer() {
        return mediaPlayer != null;
    }

    /**
     * Builds plain template messages. Sends use Message.obtain copies, so the templates stay
     * unqueued and can be recorded for replay.
     */
    private Message newMessage(int op, Object obj) {
        Message msg = new Message();
        msg.what = op;
        msg.obj = obj;
        return msg;
    }

    /**
     * Rejects a null source, an empty path or a null config. Otherwise it picks one of three
     * branches: first source ever, same path as the current source (by isSamePath), or a different
     * source. Within the same-path branch, the work queued depends on the current player state.
     */
    public void startPlay(VideoSource videoSource, PlayerParams playerConfig) {
        if (videoSource == null || TextUtils.isEmpty(videoSource.getPath()) || playerConfig ==
                null) {
            Logger.e("MediaPlay_MediaPlayerWrapper2", "startPlay playingInfo or config == null or video path" +
                    " is empty.");
            return;
        }
        // Stored before branching, so every handler queued below reads this call's surface holder,
        // looping flag and position.
        playingConfig = playerConfig;
        Message opSetDatasource;
        Message opSetDisplay;
        Message opStart;
        if (mediaPlayer == null) {
            createMediaPlayer();
        }
        // Each new request starts with clean error, retry and resume bookkeeping, so limits
        // reached on an earlier play do not carry over.
        playPositionAfterError = 0;
        playerErrorWhat = 0;
        playerErrorExtra = 0;
        isPrepared = false;
        errorRetryCount = 0;
        prepareRetryCount = 0;
        if (playingInfo == null) {
            playingInfo = videoSource;
            playingFallback = false;
            Logger.d("MediaPlay_MediaPlayerWrapper2", "new source playing normal");
            Logger.e("MediaPlay_MediaPlayerWrapper2", "sending OP_SET_DATASOURCE OP_SET_DISPLAY " +
                    "OP_PREPARE_ASYNC OP_START");

            // A non-empty local path takes priority over the remote path.
            opSetDatasource = newMessage(107, TextUtils
                    .isEmpty(videoSource.getLocalPath()) ? videoSource.getPath() : videoSource
                    .getLocalPath());
            opSetDisplay = newMessage(110, playerConfig
                    .getSurfaceHolder());
            opStart = newMessage(104, null);

            playerHandler.sendMessage(Message.obtain(opSetDatasource));
            playerHandler.sendMessage(Message.obtain(opSetDisplay));
            playerHandler.sendMessage(Message.obtain(opStart));

            // The trio is recorded after sending, so a hang during any of these steps replays the
            // whole sequence on a new thread.
            clearRecordedMessages();
            recordMessages(opSetDatasource, opSetDisplay, opStart);

        } else if (playingInfo.isSamePath(videoSource)) {
            //same source
            playingInfo = videoSource;
            // The same choice of local path or path applies here, except that once fallback is
            // active and a url exists, the title (or the url when the title is empty) is used.
            String videoPath = TextUtils.isEmpty(videoSource.getLocalPath()) ? videoSource.getPath
                    () : videoSource.getLocalPath();
            if (playingFallback && !TextUtils.isEmpty(videoSource.getUrl())) {
                Logger.d("MediaPlay_MediaPlayerWrapper2", "samesource playing fallback");
                videoPath = TextUtils.isEmpty(videoSource.getTitle()) ? videoSource
                        .getUrl() : videoSource.getTitle();
            }
            Logger.d("MediaPlay_MediaPlayerWrapper2", "samesource playing normal");

            // A released player has no MediaPlayer. The queue is cleared and a new player is
            // created, so the full set-source, display and prepare sequence starts from IDLE.
            if (inState(state, STAT_RELEASED)) {
                removeAllMsgs();
                releasePlayerInternal();

                createMediaPlayer();
                Logger.e("MediaPlay_MediaPlayerWrapper2", "sending OP_SET_DATASOURCE OP_SET_DISPLAY");

                opSetDatasource = newMessage(107, videoPath);

                opSetDisplay = newMessage(110, playerConfig
                        .getSurfaceHolder());
                opStart = newMessage(104, null);

                playerHandler.sendMessage(Message.obtain(opSetDatasource));
                playerHandler.sendMessage(Message.obtain(opSetDisplay));
                playerHandler.sendMessage(Message.obtain(opStart));

                clearRecordedMessages();
                recordMessages(opSetDatasource, opSetDisplay, opStart);
            } else if (inState(state, STAT_ERROR)) {
                /**
                 * 1. clear all msg list.
                 * 2. add msg to set source.
                 */

                Logger.e("MediaPlay_MediaPlayerWrapper2", "sending OP_RESET OP_SET_DISPLAY");
                // OP_RESET is queued first because OP_SET_DATASOURCE is accepted only in IDLE;
                // from ERROR, reset is the only route back there.
                removeAllMsgs();

                Message opReset = newMessage(102, null);
                opSetDatasource = newMessage(107, videoPath);
                Message opSetHolder = newMessage(110, playerConfig
                        .getSurfaceHolder());
                opStart = newMessage(104, null);

                playerHandler.sendMessage(opReset);
                playerHandler.sendMessage(Message.obtain(opSetDatasource));
                playerHandler.sendMessage(Message.obtain(opSetHolder));
                playerHandler.sendMessage(Message.obtain(opStart));
                clearRecordedMessages();
                recordMessages(opSetDatasource, opSetHolder, opStart);
            } else if (inState(state, STAT_PREPARED, STAT_PLAYING, STAT_PAUSED,
                    STAT_PLAYBACK_COMPLETED)) {
                // The player already holds this source, so it is not re-prepared. Only the display
                // is refreshed, and the recorded trio exists only for recovery.
                clearRecordedMessages();

                Logger.e("MediaPlay_MediaPlayerWrapper2", "sending OP_SET_DISPLAY OP_SEEKTO OP_START ");

                opSetDatasource = newMessage(107, videoPath);
                opSetDisplay = newMessage(110, playerConfig
                        .getSurfaceHolder());
                opStart = newMessage(104, null);

                playerHandler.sendMessage(Message.obtain(opSetDisplay));

                // Puts this object back as the prepared listener in case cancelAllActions had
                // swapped in the dummy one.
                synchronized (playerLock) {
                    if (mediaPlayer != null) {
                        mediaPlayer.setOnPreparedListener(this);
                    }
                }

                int currentPosition = getCurrentPosition();
                int startPosition = playerConfig.getPosition();
                Logger.d("MediaPlay_MediaPlayerWrapper2", "currentPos:" + currentPosition + "   " +
                        "startPos:" + startPosition);
                // Seeks only when a position was requested and differs from the current one by
                // more than 300 ms. For example, current 12000 with requested 12200 just resumes,
                // while requested 20000 seeks and lets onSeekComplete send OP_START. A current
                // position of -1 always differs enough.
                if (startPosition > 0 && Math.abs(currentPosition - startPosition) > 300) {
                    seekCompleteAction = SEEK_COMPLETE_ACTION_RESTART;
                    playerHandler.obtainMessage(106, playerConfig
                            .getPosition()).sendToTarget();
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "same source seek to position:" +
                            playerConfig.getPosition());
                    recordMessages(opSetDatasource, opSetDisplay, opStart);
                } else {
                    // restart from the beginning when fewer than 500 ms remain
                    int duration = getDuration();
                    // For example, duration 60000 and current 59700 leave 300 ms, which is under
                    // 500. Here the true flag is only forwarded by OP_START as the data of event
                    // 304.
                    if (duration - currentPosition < 500) {
                        Logger.d("MediaPlay_MediaPlayerWrapper2", "restart play video.");
                        playerHandler.obtainMessage(100, true)
                                .sendToTarget();
                    } else {
                        playerHandler.obtainMessage(100).sendToTarget();
                    }
                    recordMessages(opSetDatasource, opSetDisplay, opStart);

                    Logger.e("MediaPlay_MediaPlayerWrapper2", "same source just resume.");
                }
            } else if (inState(state, STAT_STOPPED)) {
                // The player already has a data source, and OP_PREPARE_ASYNC accepts STOPPED, so
                // only display and prepare are queued.
                Logger.e("MediaPlay_MediaPlayerWrapper2", "sending OP_PREPARE_ASYNC OP_SET_DISPLAY " +
                        "OP_START");
                synchronized (playerLock) {
                    if (mediaPlayer != null) {
                        mediaPlayer.setOnPreparedListener(this);
                    }
                }
                opSetDatasource = newMessage(107, videoPath);
                opSetDisplay = newMessage(110, playerConfig
                        .getSurfaceHolder());
                opStart = newMessage(104, null);

                playerHandler.sendMessage(Message.obtain(opSetDisplay));
                playerHandler.sendMessage(Message.obtain(opStart));
                clearRecordedMessages();
                recordMessages(opSetDatasource, opSetDisplay, opStart);
            } else if (inState(state, STAT_IDEL)) {
                // A fresh player needs the full sequence. Older queued operations are dropped so
                // they cannot run against it first.
                removeAllMsgs();
                Logger.e("MediaPlay_MediaPlayerWrapper2", "sending OP_SET_DATASOURCE");
                synchronized (playerLock) {
                    if (mediaPlayer != null) {
                        mediaPlayer.setOnPreparedListener(this);
                    }
                }
                opSetDatasource = newMessage(107, videoPath);
                opSetDisplay = newMessage(110, playerConfig
                        .getSurfaceHolder());
                opStart = newMessage(104, null);

                playerHandler.sendMessage(Message.obtain(opSetDatasource));
                playerHandler.sendMessage(Message.obtain(opSetDisplay));
                playerHandler.sendMessage(Message.obtain(opStart));
                clearRecordedMessages();
                recordMessages(opSetDatasource, opSetDisplay, opStart);
            } else if (inState(state, STAT_INITIALIZED)) {
                // Set-data-source is skipped because OP_SET_DATASOURCE would reject a non-IDLE
                // player anyway.
                Logger.e("MediaPlay_MediaPlayerWrapper2", "sending OP_PREPARE_ASYNC OP_SET_DISPLAY " +
                        "OP_START");
                //after setdatasource.
                synchronized (playerLock) {
                    if (mediaPlayer != null) {
                        mediaPlayer.setOnPreparedListener(this);
                    }
                }

                opSetDatasource = newMessage(107, videoPath);
                opSetDisplay = newMessage(110, playerConfig
                        .getSurfaceHolder());
                opStart = newMessage(104, null);

                playerHandler.sendMessage(Message.obtain(opSetDisplay));
                playerHandler.sendMessage(Message.obtain(opStart));

                clearRecordedMessages();
                recordMessages(opSetDatasource, opSetDisplay, opStart);
            } else if (inState(state, STAT_PREPARING)) {
                //ignore set datasource.so set videosource first.
                Logger.e("MediaPlay_MediaPlayerWrapper2", "same source preparing, sending  OP_SET_DISPLAY");

                // A prepare is already running and onPrepared will start playback, so only the
                // surface is refreshed.
                opSetDatasource = newMessage(107, videoPath);
                opSetDisplay = newMessage(110, playerConfig
                        .getSurfaceHolder());
                opStart = newMessage(104, null);

                playerHandler.sendMessage(Message.obtain(opSetDisplay));

                clearRecordedMessages();
                recordMessages(opSetDatasource, opSetDisplay, opStart);
            }

        } else {
            // Recreating the player through message 117 guarantees that the new data source lands
            // on an IDLE player, whatever state the old one was in.
            playingInfo = videoSource;
            playingFallback = false;
            Logger.d("MediaPlay_MediaPlayerWrapper2", "diff source playing normal");
            removeAllMsgs();
            playerHandler.obtainMessage(117)
                    .sendToTarget();

            opSetDatasource = newMessage(107, TextUtils
                    .isEmpty(videoSource.getLocalPath()) ? videoSource.getPath() : videoSource
                    .getLocalPath());
            opSetDisplay = newMessage(110, playerConfig
                    .getSurfaceHolder());
            opStart = newMessage(104, null);
            playerHandler.sendMessage(Message.obtain(opSetDatasource));
            playerHandler.sendMessage(Message.obtain(opSetDisplay));
            playerHandler.sendMessage(Message.obtain(opStart));

            clearRecordedMessages();
            recordMessages(opSetDatasource, opSetDisplay, opStart);
        }
    }

    /**
     * Appends the given messages in order and skips null entries; callers clear the list first so
     * that only the newest trio remains.
     */
    private void recordMessages(Message... messages) {
        if (messages != null) {
            synchronized (pendingMessages) {
                for (Message msg : messages) {
                    if (msg != null) {
                        pendingMessages.add(msg);
                    }
                }
            }
        }
    }

    private void clearRecordedMessages() {
        synchronized (pendingMessages) {
            pendingMessages.clear();
        }
    }

    /**
     * Also reports true when the tracked state is PLAYING even if the framework says otherwise. An
     * exception from the framework call, such as on a released player, yields false.
     */
    public boolean isPlaying() {
        try {
            return mediaPlayer != null && (mediaPlayer.isPlaying() || state == STAT_PLAYING);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Does nothing before the first startPlay. Unlike OP_START, OP_RESUME also rebuilds playback
     * when the player is in error or has not been prepared.
     */
    public void resume() {
        Logger.e("MediaPlay_MediaPlayerWrapper2", "resume! send RESUME msg");
        if (playingConfig != null) {
            playerHandler.obtainMessage(110, playingConfig
                    .getSurfaceHolder()).sendToTarget();
            playerHandler.obtainMessage(123).sendToTarget();
        }
    }

    /**
     * Stage 0 and stage 1 differ only in the events they produce; any other value just empties the
     * queue.
     */
    public void cancelAllActions(int stage) {
        removeAllMsgs();
        if (stage == 0) {
            // During a prepare, the dummy listener makes a late onPrepared do nothing, the timeout
            // is cancelled and the player is reset. Stage 0 posts events 319 and 318 at once from
            // the caller's thread.
            if (inState(state, STAT_PREPARING)) {
                Logger.d("MediaPlay_MediaPlayerWrapper2", "cancelAllActions recreate mediaplayer0");
                synchronized (playerLock) {
                    if (mediaPlayer != null) {
                        mediaPlayer.setOnPreparedListener(dummyPreparedListener);
                    }
                }
                playerHandler.removeMessages(114);
                postEvent(319, null);
                playerHandler.obtainMessage(102).sendToTarget();
                postEvent(318, null);
            } else {
                // Queued in this order, the quiet pause runs before events 319 and 318 are posted
                // from the player thread.
                playerHandler.obtainMessage(113).sendToTarget();
                playerHandler.obtainMessage(118).sendToTarget();
                playerHandler.obtainMessage(115).sendToTarget();

            }
        } else if (stage == 1) {
            if (inState(state, STAT_PREPARING)) {
                Logger.d("MediaPlay_MediaPlayerWrapper2", "cancelAllActions recreate mediaplayer 1");
                synchronized (playerLock) {
                    if (mediaPlayer != null) {
                        mediaPlayer.setOnPreparedListener(dummyPreparedListener);
                    }
                }

                playerHandler.removeMessages(114);
                playerHandler.obtainMessage(102).sendToTarget();
            } else {
                playerHandler.obtainMessage(113).sendToTarget();
            }
        }
    }

    /**
     * Returns null before the first startPlay. While in fallback it reports the url, even when a
     * non-empty title is what is actually playing.
     */
    public String getPlayingPath() {
        return playingInfo != null ? (playingFallback ? playingInfo.getUrl() : playingInfo
                .getPath()) : null;
    }

    /**
     * Clears only the player thread's queue; the watchdog on recoverHandler and the recorded trio
     * are not touched.
     */
    private void removeAllMsgs() {
        Logger.e("MediaPlay_MediaPlayerWrapper2", "removeAllMsgs");
        playerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The isPlaylist flag has no effect on playback here; OP_START only forwards it as the data of
     * event 304.
     */
    public void start(boolean isPlaylist) {
        Logger.e("MediaPlay_MediaPlayerWrapper2", "start! send START msg restart:" + isPlaylist);
        if (playingConfig != null) {
            playerHandler.obtainMessage(110, playingConfig
                    .getSurfaceHolder()).sendToTarget();
            playerHandler.obtainMessage(100, isPlaylist).sendToTarget();
        }
    }

    /**
     * Removing queued OP_START and OP_RESUME first means a start quickly followed by pause ends
     * paused, instead of the start running after the pause.
     */
    public void pause() {
        Logger.e("MediaPlay_MediaPlayerWrapper2", "pause! send PAUSE msg");
        playerHandler.removeMessages(100);
        playerHandler.removeMessages(123);
        playerHandler.obtainMessage(101).sendToTarget();
    }

    /**
     * Same ordering as pause, but OP_PAUSE_NO_DISPLAY_CALLBACK posts no event.
     */
    public void pauseWithoutCallback() {
        Logger.e("MediaPlay_MediaPlayerWrapper2", "pauseWithOutCallBack! send PAUSE msg");
        playerHandler.removeMessages(100);
        playerHandler.removeMessages(123);
        playerHandler.obtainMessage(113).sendToTarget();
    }

    /**
     * Read on the caller's thread. It returns -1 outside the states where the duration is defined,
     * and on any throwable.
     */
    public int getDuration() {
        try {
            return inState(state, STAT_PREPARED, STAT_PLAYING, STAT_PAUSED, STAT_STOPPED,
                    STAT_PLAYBACK_COMPLETED) ? mediaPlayer.getDuration() : -1;
        } catch (Throwable e) {
            return -1;
        }
    }

    /**
     * Returns -1 in ERROR or with no player. It is used both on the caller's thread and inside
     * handlers that save a resume position.
     */
    int getCurrentPosition() {
        try {
            return inState(state, STAT_ERROR) || mediaPlayer == null ? -1 : mediaPlayer
                    .getCurrentPosition();
        } catch (Throwable e) {
            return -1;
        }
    }

    /**
     * Does nothing before the first startPlay; the current path goes with event 309 once the
     * release has run.
     */
    public void releasePlayer() {
        if (playingInfo != null) {
            playerHandler.obtainMessage(103, playingInfo.getPath())
                    .sendToTarget();
        }
    }

    /**
     * No state check here; OP_SEEKTO drops the request unless the player is prepared, playing,
     * paused or completed. Whatever seekCompleteAction is set at that moment decides what happens
     * after the seek.
     */
    public void seekTo(int seekToPosition) {
        playerHandler.obtainMessage(106, seekToPosition).sendToTarget();
    }

    /**
     * Runs on the player thread. The first switch handles operations that do not need an existing
     * player, including 117, which recreates it. The second switch is skipped when there is no
     * player, so operations queued after a release are silently dropped. Around a call that could
     * block, most cases send 120 delayed by 5 s and remove it afterwards.
     */
    @Override
    public void handleMsg(Message msg) {
        Logger.d("MediaPlay_MediaPlayerWrapper2", "mediaplayer handle msg:" + msg.what);

        switch (msg.what) {
            // Only posts event 319 back to the caller, which lets cancelAllActions order it after
            // a pause.
            case 118: // OP_RESTORE_VIEW
                Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_RESTORE_VIEW"); 
                postEvent(319, null);
                break;
            case 115: // OP_CANCEL
                Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_CANCEL");
                postEvent(318, null);
                break;
            // Unlike recreatePlayer, it posts no event. It always leaves an IDLE player, even when
            // none existed before.
            case 117: // OP_RECREATE_PLAYER_NO_CALLBACK
                Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_RECREATE_PLAYER_NO_CALLBACK");
                recoverHandler.sendEmptyMessageDelayed(120, 5000);
                releasePlayerInternal();
                createMediaPlayer();
                recoverHandler.removeMessages(120);
                break;
        }

        if (mediaPlayer == null) {
            return;
        }
        switch (msg.what) {
            // An invalid surface clears the whole queue, including any prepare or start that
            // followed, and posts event 306 with -1. A null holder throws inside the try and is
            // only logged.
            case 110: // OP_SET_DISPLAY
                recoverHandler.sendEmptyMessageDelayed(120, 5000);
                try {
                    SurfaceHolder holder = (SurfaceHolder) msg.obj;
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_SET_DISPLAY:" + holder);
                    if (holder.getSurface().isValid()) {
                        mediaPlayer.setDisplay(holder);
                        mediaPlayer.setScreenOnWhilePlaying(true);
                    } else {
                        Logger.e("MediaPlay_MediaPlayerWrapper2", "surface not valid, pause play" +
                                ".:" + holder);
                        removeAllMsgs();
                        postEvent(306, -1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                recoverHandler.removeMessages(120);
                break;
            // Applies a raw Surface instead of a holder; failures are only logged.
            case 111: // OP_SET_SURFACE
                recoverHandler.sendEmptyMessageDelayed(120, 5000);
                try {
                    Surface surface = (Surface) msg.obj;
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_SET_SURFACE:" + surface);
                    mediaPlayer.setSurface(surface);
                    mediaPlayer.setScreenOnWhilePlaying(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                recoverHandler.removeMessages(120);
                break;
            // Accepted only from INITIALIZED or STOPPED, as MediaPlayer requires. It posts event
            // 301 and restarts the 10-second prepare timeout. A synchronous throw from
            // prepareAsync sets ERROR, and the armed timeout still fires later.
            case 104: // OP_PREPARE_ASYNC
                if (inState(state, STAT_INITIALIZED, STAT_STOPPED)) {
                    recoverHandler.sendEmptyMessageDelayed(120, 5000);
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_PREPARE_ASYNC");
                    postEvent(301, null);
                    playerHandler.removeMessages(114);
                    playerHandler.sendEmptyMessageDelayed(114, 10000);
                    state = STAT_PREPARING;
                    try {
                        playerErrorWhat = 0;
                        playerErrorExtra = 0;
                        mediaPlayer.prepareAsync();
                    } catch (Throwable e) {
                        state = STAT_ERROR;
                    }
                    recoverHandler.removeMessages(120);
                } else {
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_PREPARE_ASYNC wrong state!!" + "currentstate:" + state);
                }
                break;
            // Accepted only from IDLE. A failing path leaves the state IDLE, so the prepare queued
            // after it is rejected by its own state check.
            case 107: // OP_SET_DATASOURCE
                if (inState(state, STAT_IDEL)) {
                    recoverHandler.sendEmptyMessageDelayed(120, 5000);
                    try {
                        String videoPath = (String) msg.obj;
                        Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_SET_DATASOURCE videoPath:" + videoPath);
                        mediaPlayer.setDataSource(videoPath);
                        state = STAT_INITIALIZED;
                    } catch (Exception e) {
                        e.printStackTrace();
                        state = STAT_IDEL;
                    }
                    recoverHandler.removeMessages(120);
                } else {
                    //error!!
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_SET_DATASOURCE wrong state!!currentstate:" +
                            state);
                }
                break;
            // Fires 10 s after prepareAsync unless onPrepared removed it. With a url present, the
            // retries run at counts 0 through 3 and switch to fallback on the first one; the fifth
            // timeout, at count 4, reports failure. With no url and count at most 3, a retry still
            // happens, using the title as its path.
            case 114: // OP_PREPARE_TIMEOUT
                playerErrorWhat = 0;
                playerErrorExtra = 0;
                recoverHandler.sendEmptyMessageDelayed(120, 5000);
                // The queue is emptied first, so no stale operation runs against the replacement
                // player created below.
                removeAllMsgs();
                if (prepareRetryCount > 3 && (playingFallback || TextUtils.isEmpty(playingInfo
                        .getUrl()))) {
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "playingFallback:" + playingFallback + "  " +
                            "playingInfo.getFallbackPath():" + playingInfo.getUrl());
                    handlePlayFailure();
                } else {
                    prepareRetryCount++;
                    releasePlayerInternal();
                    createMediaPlayer();

                    playingFallback = true;
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_PREPARE_TIMEOUT playing fallback");

                    String videoPath = TextUtils.isEmpty(playingInfo.getTitle()) ? playingInfo
                            .getUrl() : playingInfo.getTitle();
                    playerHandler.obtainMessage(107, videoPath)
                            .sendToTarget();
                    // Tells the caller that playback switched to fallback, passing the url even
                    // when the title is the path being played.
                    postEvent(317, playingInfo
                            .getUrl());
                    playerHandler.obtainMessage(110, playingConfig
                            .getSurfaceHolder()).sendToTarget();
                    playerHandler.obtainMessage(104)
                            .sendToTarget();
                }
                recoverHandler.removeMessages(120);

                break;
            // recreatePlayer may post 319 first; 318 always follows.
            case 116: // OP_RECREATE_PLAYER
                Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_RECREATE_PLAYER");
                recoverHandler.sendEmptyMessageDelayed(120, 5000);
                recreatePlayer();
                postEvent(318, null);
                recoverHandler.removeMessages(120);
                break;
            // From a playable state it just starts and posts event 305. Otherwise it rebuilds:
            // from ERROR it resets to IDLE so the queued set-source is accepted. From other
            // states, each queued step still passes its own state check; from INITIALIZED, for
            // example, set-source is skipped but prepare runs.
            case 123: // OP_RESUME
                recoverHandler.sendEmptyMessageDelayed(120, 5000);
                if (inState(state, STAT_PREPARED, STAT_PLAYING, STAT_PAUSED, STAT_PLAYBACK_COMPLETED)) {
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_RESUME");
                    mediaPlayer.start();
                    state = STAT_PLAYING;
                    postEvent(305, null);

                } else {
                    //error!!
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_RESUME wrong state!!currentstate:" + state);
                    if (inState(state, STAT_ERROR)) {
                        Logger.e("MediaPlay_MediaPlayerWrapper2", "!!!resume when error replay.");
                        playerHandler.obtainMessage(102).sendToTarget();
                    } else if (inState(state, STAT_IDEL)) {
                        Logger.e("MediaPlay_MediaPlayerWrapper2", "!!!resume when idle replay.");
                    }
                    // Uses the same path rule as the rebuild cases: the title or url in fallback,
                    // otherwise the local path or path.
                    String videoPath = playingFallback ? (TextUtils.isEmpty(playingInfo.getTitle
                            ()) ? playingInfo.getUrl() : playingInfo.getTitle()) : (TextUtils
                            .isEmpty(playingInfo.getLocalPath()) ? playingInfo.getPath() :
                            playingInfo.getLocalPath());
                    playerHandler.obtainMessage(107, videoPath)
                            .sendToTarget();
                    playerHandler.obtainMessage(110, playingConfig
                            .getSurfaceHolder()).sendToTarget();
                    playerHandler.obtainMessage(104)
                            .sendToTarget();
                }
                recoverHandler.removeMessages(120);
                break;
            // Starting straight from PREPARED arms message 119. If onInfo does not report
            // rendering start (what 3, MEDIA_INFO_VIDEO_RENDERING_START) within 5 s, the player is
            // rebuilt. The message's obj is forwarded unchanged as the data of event 304.
            case 100: // OP_START
                if (inState(state, STAT_PREPARED, STAT_PLAYING, STAT_PAUSED, STAT_PLAYBACK_COMPLETED)) {
                    recoverHandler.sendEmptyMessageDelayed(120, 5000);
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_START");
                    mediaPlayer.start();
                    if (inState(state, STAT_PREPARED)) {
                        playerHandler.removeMessages(119);
                        playerHandler.sendEmptyMessageDelayed(119, 5000);
                        Logger.d("MediaPlay_MediaPlayerWrapper2", "OP_START sending restart msg in 10s.");
                    }

                    state = STAT_PLAYING;

                    postEvent(304, msg.obj);
                    recoverHandler.removeMessages(120);
                } else {
                    //error!!
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_START wrong state!!" + "currentstate:" + state);
                }
                break;
            // The position is saved so that a later re-prepare resumes here. Event 306 carries 1
            // when paused and -1 when the state did not allow a pause.
            case 101: // OP_PAUSE
                recoverHandler.sendEmptyMessageDelayed(120, 5000);
                if (inState(state, STAT_PLAYING, STAT_PAUSED, STAT_PLAYBACK_COMPLETED)) {
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_PAUSE");
                    mediaPlayer.pause();
                    state = STAT_PAUSED;
                    playPositionAfterError = getCurrentPosition();
                    postEvent(306, 1);
                } else {
                    //error!!
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_Pause wrong state!!" + "currentstate:" + state);
                    postEvent(306, -1); //NOT PAUSED
                }
                recoverHandler.removeMessages(120);
                break;
            // Posts no event. In ERROR it releases the player outright, so later operations are
            // dropped until something recreates it.
            case 113: // OP_PAUSE_NO_DISPLAY_CALLBACK
                recoverHandler.sendEmptyMessageDelayed(120, 5000);
                if (inState(state, STAT_PLAYING, STAT_PAUSED, STAT_PLAYBACK_COMPLETED)) {
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_PAUSE_WITHOUT_CALLBACK");
                    mediaPlayer.pause();
                    state = STAT_PAUSED;
                } else {
                    //error!!
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_PAUSE_WITHOUT_CALLBACK wrong state!!" +
                            "currentstate:" + state);
                    if (inState(state, STAT_ERROR)) {
                        releasePlayerInternal();
                    }
                }
                recoverHandler.removeMessages(120);
                break;
            // Every state except RELEASED is listed, and RELEASED has no player and never reaches
            // this switch. When reset throws, the player is replaced, which also ends in IDLE.
            case 102: // OP_RESET
                recoverHandler.sendEmptyMessageDelayed(120, 5000);
                if (inState(state, STAT_IDEL, STAT_INITIALIZED, STAT_PREPARING, STAT_PREPARED, STAT_PLAYING,
                        STAT_PAUSED, STAT_STOPPED, STAT_PLAYBACK_COMPLETED, STAT_ERROR)) {
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_RESET");
                    try {
                        mediaPlayer.reset();
                        state = STAT_IDEL;
                        mediaPlayer.setSurface(null);
                        Logger.d("MediaPlay_MediaPlayerWrapper2", "reset player done.");
                    } catch (Exception e) {
                        releasePlayerInternal();
                        createMediaPlayer();
                    }
                    // Undoes any dummy listener installed by cancelAllActions, so the next prepare
                    // drives playback again.
                    synchronized (playerLock) {
                        if (mediaPlayer != null) {
                            mediaPlayer.setOnPreparedListener(this);
                        }
                    }
                } else {
                    //error!!
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_RESET wrong state!!" + "currentstate:" + state);
                }
                recoverHandler.removeMessages(120);
                break;
            // On success the position is kept for a later re-prepare. The surface is detached
            // whether or not the stop was allowed.
            case 105: // OP_STOP
                recoverHandler.sendEmptyMessageDelayed(120,
                        5000);
                if (inState(state, STAT_PREPARED, STAT_PLAYING, STAT_PAUSED,
                        STAT_PLAYBACK_COMPLETED, STAT_STOPPED)) {
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_STOP");
                    mediaPlayer.stop();
                    state = STAT_STOPPED;
                    playPositionAfterError = getCurrentPosition();
                } else {
                    //error!!
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_STOP wrong state!!" + "currentstate:" + state);
                }
                mediaPlayer.setSurface(null);
                recoverHandler.removeMessages(120);
                break;
            // The target is also stored as the resume position. Event 310 marks the start of the
            // seek; completion is reported from onSeekComplete.
            case 106: // OP_SEEKTO
                recoverHandler.sendEmptyMessageDelayed(120, 5000);
                if (inState(state, STAT_PREPARED, STAT_PLAYING, STAT_PAUSED, STAT_PLAYBACK_COMPLETED)) {
                    Integer position = (Integer) msg.obj;
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_SEEKTO position:" + position);
                    playPositionAfterError = position;
                    mediaPlayer.seekTo(position);
                    postEvent(310, null);
                } else {
                    //error!!
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_SEEKTO wrong state!!" + "currentstate:" + state);
                }
                recoverHandler.removeMessages(120);
                break;
            // Releases without any state check, and the path carried in msg.obj goes out with
            // event 309.
            case 103: // OP_RELEASE
                Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_RELEASE");
                recoverHandler.sendEmptyMessageDelayed(120, 5000);
                releasePlayerInternal();
                postEvent(309, msg.obj);
                recoverHandler.removeMessages(120);
                break;
            // Detaches the display without changing state; errors are only logged.
            case 122: // OP_CLEAR_HOLDER
                try {
                    Logger.e("MediaPlay_MediaPlayerWrapper2", "OP_CLEAR_HOLDER:");
                    mediaPlayer.setDisplay(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The same rebuild as retryPlay, except that the queue is not cleared and the error
            // fields are reset only through releasePlayerInternal.
            case 119: // rendering did not start in time, restart playback
                recoverHandler.sendEmptyMessageDelayed(120, 5000);
                releasePlayerInternal();
                createMediaPlayer();
                Logger.d("MediaPlay_MediaPlayerWrapper2", "not rendering OP_NOT_RENDERING_RESTART");
                String path;
                if (playingFallback) {
                    path = TextUtils.isEmpty(playingInfo.getTitle()) ? playingInfo.getUrl() : playingInfo.getTitle();
                } else {
                    path = TextUtils.isEmpty(playingInfo.getLocalPath()) ? playingInfo.getPath() : playingInfo.getLocalPath();
                }

                playerHandler.obtainMessage(107, path).sendToTarget();
                playerHandler.obtainMessage(110, playingConfig.getSurfaceHolder()).sendToTarget();
                playerHandler.obtainMessage(104).sendToTarget();
                recoverHandler.removeMessages(120);
                break;
            // msg.obj carries the boxed error code captured in onCompletion, and it is used only
            // for logging.
            case 121: // retry after a playback error
                int mPlayerError = (Integer) msg.obj;
                retryPlay(mPlayerError);
                break;
        }
    }

    /**
     * May run on the player thread (prepare timeout) or in onCompletion. The queue is cleared
     * first, so the OP_RELEASE that releasePlayer enqueues afterwards survives and runs. Event 313
     * carries the error what and extra, which are both 0 after a timeout.
     */
    private void handlePlayFailure() {
        playerHandler.removeCallbacksAndMessages(null);
        postEvent(313, new int[]{playerErrorWhat,
                playerErrorExtra});
        if (mediaPlayer != null) {
            Logger.d("MediaPlay_MediaPlayerWrapper2", "play fail release player.");
            releasePlayer();
        }
    }

    /**
     * Calls stop, then hands release to a separate max-priority thread, so the caller, often the
     * player thread under the watchdog, does not wait on it. The field is nulled and the state set
     * to RELEASED inside the lock, so later locked checks see no player. It does nothing when
     * there is no player.
     */
    private void releasePlayerInternal() {
        synchronized (playerLock) {
            if (mediaPlayer != null) {
                Logger.d("MediaPlay_MediaPlayerWrapper2", "do release player.");
                mediaPlayer.stop();
                playerErrorWhat = 0;
                playerErrorExtra = 0;
                final MediaPlayer player = mediaPlayer;
                Thread releaseThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            player.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                releaseThread.setPriority(Thread.MAX_PRIORITY);
                releaseThread.start();

                state = STAT_RELEASED;
                mediaPlayer = null;
                isPrepared = false;
            }
        }
    }

    /**
     * Forwards the buffering percentage unchanged as event 314.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        postEvent(314, percent);
    }

    /**
     * Also runs after an unhandled error, because onError returns false, and that is where the
     * retry decision is made.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (inState(state, STAT_PLAYBACK_COMPLETED, STAT_PLAYING)) {
            state = STAT_PLAYBACK_COMPLETED;
            postEvent(307, null);
            // Looping restarts through start(true), which requeues the display and OP_START, and
            // then posts event 312.
            if (playingConfig.isLooping()) {
                Logger.d("MediaPlay_MediaPlayerWrapper2", "onCompletion looping");
                start(true);
                postEvent(312, null);
            }
        }
        // A completed or failed playback no longer needs the rendering-start restart.
        playerHandler.removeMessages(119);

        // Counts error completions before prepare. The counts 1 and 2 schedule a retry after 500
        // ms on a cleared queue; the third gives up through handlePlayFailure.
        if (playerErrorWhat != 0 && !isPrepared) {
            errorRetryCount++;
            if (errorRetryCount < 3) {  //retry
                //delay 500ms
                playerHandler.removeCallbacksAndMessages(null);
                Message msg = playerHandler.obtainMessage();
                msg.what = 121;
                msg.obj = playerErrorWhat;
                playerHandler.sendMessageDelayed(msg, 500); //postDelay 500ms
                Logger.d("MediaPlay_MediaPlayerWrapper2", "send retry play message with mPlayerError:" +
                        playerErrorWhat);
            } else {
                Logger.d("MediaPlay_MediaPlayerWrapper2", "retry 3 times, stop play with mPlayerError:" +
                        playerErrorWhat);
                handlePlayFailure();
            }
        }
    }

    /**
     * Runs on the player thread from message 121. It rebuilds the player and queues the full
     * sequence with the same path rule as OP_RESUME. isPrepared is false again after the release,
     * so another early error still counts toward the limit.
     */
    private void retryPlay(int mPlayerError) {
        Logger.d("MediaPlay_MediaPlayerWrapper2", "try again called with what:" + mPlayerError);
        releasePlayerInternal();
        playerErrorWhat = 0;
        playerErrorExtra = 0;
        try {
            removeAllMsgs();
            createMediaPlayer();
            String path;
            if (playingFallback) {
                path = TextUtils.isEmpty(playingInfo.getTitle()) ? playingInfo.getUrl() : playingInfo.getTitle();
            } else {
                path = TextUtils.isEmpty(playingInfo.getLocalPath()) ? playingInfo.getPath() : playingInfo.getLocalPath();
            }
            playerHandler.obtainMessage(107, path).sendToTarget();
            playerHandler.obtainMessage(110, playingConfig.getSurfaceHolder()).sendToTarget();
            playerHandler.obtainMessage(104).sendToTarget();
        } catch (Exception eRe) {
            eRe.printStackTrace();
            releasePlayerInternal();
        }
    }

    /**
     * Returning false makes the framework call onCompletion next, where the recorded what decides
     * whether to retry.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e("MediaPlay_MediaPlayerWrapper2", "onError called. what:" + what + " extra:" + extra);
        state = STAT_ERROR;
        playerErrorWhat = what;
        playerErrorExtra = extra;
        return false; //放开给系统处理
    }

    /**
     * Info arriving after completion is neither forwarded nor acted on. Rendering start (what 3)
     * while playing cancels the message-119 restart. Everything else goes to the caller as event
     * 316 with {what, extra}.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (state == STAT_PLAYBACK_COMPLETED) {
            Logger.d("MediaPlay_MediaPlayerWrapper2", "STAT_PLAYBACK_COMPLETED stop info");
            return false;
        }
        if (state == STAT_PLAYING && what == 3) {
            Logger.d("MediaPlay_MediaPlayerWrapper2", "rendering start remove restart msg.");
            playerHandler.removeMessages(119);
        }
        postEvent(316, new int[]{what, extra});
        return false;
    }

    /**
     * Acts only when a prepare by this wrapper is in progress. In any other state a late callback
     * is ignored, and a player that is playing while the state says PAUSED is paused again.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.d("MediaPlay_MediaPlayerWrapper2", "onprepared called");
        if (!inState(state, STAT_INITIALIZED, STAT_PREPARING)) {
            Logger.d("MediaPlay_MediaPlayerWrapper2", "onPrepared wrong state:" + state + " just return");
            if (inState(state, STAT_PAUSED) && mp.isPlaying()) {
                mp.pause();
            }
            return;
        }

        // Marking the player prepared and cancelling the 10-second timeout must happen before any
        // later error completion, or that completion would count as a failed start.
        isPrepared = true;
        playerHandler.removeMessages(114);

        state = STAT_PREPARED;
        postEvent(303, null);
        //should never null.
        if (playingInfo == null) {
            throw new RuntimeException("playingInfo is null.");
        }
        mediaPlayer.setLooping(playingConfig.isLooping());
        Logger.d("MediaPlay_MediaPlayerWrapper2", "mediaPlayer.setLooping(playingConfig.isLooping()):" + playingConfig.isLooping());
        // A saved position wins. For example, after pausing at 42000 and an error rebuild,
        // OP_START is queued and then a seek to 42000 that only reports event 311. A configured
        // start position instead seeks first, and the RESTART action starts playback after the
        // seek.
        if (playPositionAfterError > 0) {
            playerHandler.obtainMessage(100).sendToTarget();
            seekCompleteAction = SEEK_COMPLETE_ACTION_DO_NOTHING;
            Logger.d("MediaPlay_MediaPlayerWrapper2", "onprepared called" + " playPositionAfterError > 0");
            playerHandler.obtainMessage(106, playPositionAfterError).sendToTarget();
        } else if (playingConfig.getPosition() > 0) {
            Logger.e("MediaPlay_MediaPlayerWrapper2", "onPrepared seek to position:" + playingConfig
                    .getPosition());
            seekCompleteAction = SEEK_COMPLETE_ACTION_RESTART;
            playerHandler.obtainMessage(106, playingConfig.getPosition()).sendToTarget();
        } else {
            Logger.e("MediaPlay_MediaPlayerWrapper2", "onPrepared->start");
            playerHandler.obtainMessage(100).sendToTarget();
        }
    }

    /**
     * onSeekComplete reads these values: RESTART posts event 311 and sends OP_START once,
     * DO_NOTHING only posts event 311, and SEEKCOMPLETED posts nothing.
     */
    private static final int SEEK_COMPLETE_ACTION_DO_NOTHING = 0;
    private static final int SEEK_COMPLETE_ACTION_RESTART = 1;
    private static final int SEEK_COMPLETE_ACTION_SEEKCOMPLETED = 2;
    /**
     * Shared between startPlay, onPrepared and onSeekComplete. It is reset to DO_NOTHING after a
     * RESTART has fired, so later user seeks do not restart playback.
     */
    private int seekCompleteAction = SEEK_COMPLETE_ACTION_DO_NOTHING;
    /**
     * Installed by cancelAllActions so a prepare already in flight finishes without changing state
     * or starting playback. OP_RESET and startPlay put this object back.
     */
    private MediaPlayer.OnPreparedListener dummyPreparedListener = new MediaPlayer
            .OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            Logger.d("MediaPlay_MediaPlayerWrapper2", "falseOnPreparedListener onPrepared called.");
        }
    };

    /**
     * A position of -1 (error or no player) is reported as 0.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.e("MediaPlay_MediaPlayerWrapper2", "onSeekComplete seekCompleteAction:" + seekCompleteAction);
        int position;
        position = getCurrentPosition();
        position = position < 0 ? 0 : position;
        switch (seekCompleteAction) {
            case SEEK_COMPLETE_ACTION_DO_NOTHING:
                postEvent(311, position);
                break;
            case SEEK_COMPLETE_ACTION_RESTART:
                postEvent(311, position);
                playerHandler.obtainMessage(100).sendToTarget();
                seekCompleteAction = SEEK_COMPLETE_ACTION_DO_NOTHING;
                break;
            case SEEK_COMPLETE_ACTION_SEEKCOMPLETED:
                seekCompleteAction = SEEK_COMPLETE_ACTION_DO_NOTHING;
                break;
        }

    }

    /**
     * Returns true if the first argument equals any of the listed states; it returns false when
     * none is listed.
     */
    private boolean inState(int stateFrom, int... args) {
        boolean equal = false;
        for (int i : args) {
            if (stateFrom == i) {
                equal = true;
                break;
            }
        }
        return equal;
    }

}
