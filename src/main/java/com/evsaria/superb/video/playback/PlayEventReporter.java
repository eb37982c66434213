/*
 * Turns player callbacks into analytics events for one video. The setters fill in the ids,
 * duration and mode strings that reports carry; until they are called, those fields are null.
 * onVideoStart starts timing in the shared PlayDurationRecorder and sends a start event, and pause
 * and resume update that timing. Completion or the end of play reads the total, clears the
 * recorder and reports it. Seek progress is collected across calls and sent as one event when the
 * -1 end marker arrives.
 */
package com.evsaria.superb.video.playback;

import android.util.Log;

import com.ss.android.i_videoplay.callback.IPlayListener;
import com.evsaria.android.i_sharecontroller.model.ShareItem;
import com.evsaria.android.shell.ServiceLocator;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.superb.video.view2.VideoEventReporter;

public class PlayEventReporter extends IPlayListener.Stub {

    private static final String TAG = PlayEventReporter.class.getSimpleName();
    private String itemId;
    private String videoId;
    private String channelId;
    private int durationSeconds;
    private VideoEventReporter tracker;
    private boolean fullScreen;
    /**
     * Stays null until setAutoPlayEnabled is called. The default true in autoPlayEnabled does not
     * set it.
     */
    private String autoPlayMode;
    private boolean autoPlayEnabled = true;
    /**
     * -1 means no seek is in progress; the first progress value after that becomes the start
     * point.
     */
    private int seekStartProgress = -1;
    private int seekEndProgress = -1;
    private String screenMode = "not_full";

    public PlayEventReporter(VideoEventReporter tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
    }

    @Override
    public void onVideoStart() {
        // The recorder is one shared instance that is passed videoId, so setVideoId has to run
        // before playback starts.
        PlayDurationRecorder.INSTANCE.start(videoId);

        reportVideoStart();
    }

    @Override
    public void onVideoResume() {
        PlayDurationRecorder.INSTANCE.update(videoId);
    }

    @Override
    public void onVideoComplete() {
        reportDuration();
    }

    @Override
    public void onVideoOver() {
        reportDuration();
    }

    @Override
    public void onVideoRelease() {
    }

    @Override
    public void onVideoPause(int i) {
        PlayDurationRecorder.INSTANCE.update(videoId);
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setAutoPlayEnabled(boolean autoPlayEnabled) {
        this.autoPlayEnabled = autoPlayEnabled;
        if (autoPlayEnabled) {
            autoPlayMode = "auto";
        } else {
            autoPlayMode = "not_auto";
        }
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (fullScreen) {
            screenMode = "full";
        } else {
            screenMode = "not_full";
        }
    }

    private void reportVideoStart() {
        if (tracker != null) {
            tracker.reportEvent(videoId, itemId, channelId, screenMode, autoPlayMode);
            Log.i(TAG, "onVideoStartEvent");
        }
    }

    private void reportDuration() {
        // Calls update before getDuration, as pause and resume do, then clears the recorder once
        // the value is read. When the total is 0 or less, nothing is reported and the item is not
        // marked played.
        PlayDurationRecorder.INSTANCE.update(videoId);
        long duration = PlayDurationRecorder.INSTANCE.getDuration(videoId);
        PlayDurationRecorder.INSTANCE.clear();
        if (duration > 0) {
            if (tracker != null) {
                tracker.reportEvent(videoId, itemId, channelId, screenMode, autoPlayMode, (int) duration);
                Log.i(TAG, "onVideoDurationEvent duration = " + duration);
            }
            // Marks the item played on a TaskExecutor task. itemId must parse as a long, or
            // Long.valueOf throws on that task.
            com.evsaria.android.mi.feed.repo.FeedItemRepo repository = ServiceLocator.getInstance().getService(com.evsaria.android.mi.feed.repo.FeedItemRepo.class);
            if (repository != null) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        repository.isCellPlayed(Long.valueOf(itemId));
                        Log.i(TAG, "post item play itemId = " + itemId);
                    }
                });
            }
        }
    }

    @Override
    public void onEnterFullScreen() {
        // Switches screenMode to full before reporting, so later events from this reporter carry
        // full until onExitFullScreen.
        setFullScreen(true);
        if (tracker != null) {
            tracker.reportEvent(videoId, itemId, channelId);
            Log.i(TAG, "onVideoDurationEvent onEnterFullScreen");
        }
    }

    @Override
    public void onExitFullScreen() {
        setFullScreen(false);
    }

    @Override
    public void onSeekStart() {
        super.onSeekStart();
    }

    @Override
    public void onSeekProgress(int progress) {
        // Progress is a percentage, and -1 ends the seek. Each real value moves the end point. On
        // -1 both points are converted to milliseconds and reported, and then only the start is
        // reset. Example: start 25, end 50 and a duration of 120 s give 30000 ms and 60000 ms.
        if (seekStartProgress == -1) {
            seekStartProgress = progress;
        }
        if (progress != -1) {
            seekEndProgress = progress;
        }

        if (progress == -1) {
            if (tracker != null) {
                tracker.reportEvent(videoId, itemId, channelId, screenMode, (int) (seekStartProgress / 100f * durationSeconds * 1000), (int) (seekEndProgress / 100f * durationSeconds * 1000));
                Log.i(TAG, "onSeekProgress mSeekProgressStart = " + (int) (seekStartProgress / 100f * durationSeconds * 1000) + " progress " + (int) (seekEndProgress / 100f * durationSeconds * 1000));
            }
            seekStartProgress = -1;
        }

    }

    public void reportShare(ShareItem sharePlatform) {
        // With a null share item or tracker nothing is sent. The content type and share form are
        // fixed strings.
        if (tracker != null && sharePlatform != null) {
            String platform = sharePlatform.getChannelName();
            tracker.reportEvent(itemId, channelId, platform, "video", "link", null);
            Log.i(TAG, "onVideoShare platform = " + platform);
        }
    }

    public void setTracker(VideoEventReporter tracker) {
        this.tracker = tracker;
    }
}
