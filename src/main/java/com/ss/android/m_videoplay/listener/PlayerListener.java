/*
 * Declares the callbacks a video player reports to its implementers: preparation and its timeout
 * or cancellation, start, play, pause, resume, seeking, buffering and playback progress, looping,
 * completion, errors, retries, release and view restoration. Positions, durations and percentages
 * arrive as ints, and nothing here fixes the order in which the events are called.
 */
package com.ss.android.m_videoplay.listener;

public interface PlayerListener {
    /**
     * 第一次准备好调用
     */
    void onPrepared();

    /**
     * 拖动结束
     */
    void onSeekComplete(int position);

    /**
     * 拖动开始
     */
    void onSeekStart();

    /**
     * 播放完成
     */
    void onComplete();

    /**
     * 循环播放
     */
    void onLoopPlay();

    /**
     * 播放错误
     */
    boolean onError(int error, int errorType);

    void onStart();

    void onResume();

    /**
     * 释放
     */
    void onRelease();

    /**
     * 当前进度
     */
    void onPlayingUpdate(int position, int duration);

    /**
     * 缓冲进度
     */
    void onBufferingUpdate(int percent);

    /**
     * 开始准备
     */
    void onPrepare();

    /**
     * 取消准备
     */
    void onCancelDone();

    void onStartPlay();

    /**
     * handle播放器信息
     */
    void onInfo(int what, int extra);

    /**
     * 准备超时
     */
    void onPrepareTimeout();


    /**
     * 播放
     */
    void onPlay();

    /**
     * 暂停
     */
    void onPause(int position);

    /**
     * retry
     */
    void onRetry(String mCurrentUrl);

    /**
     * 恢复原样
     */
    void onRestoreView();

}
