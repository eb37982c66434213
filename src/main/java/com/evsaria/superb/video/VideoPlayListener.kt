/*
 * Relays player callbacks for one video model into PlayStateHelper. It marks play, pause,
 * completion and release states, counts completed plays, and saves or restores the playback
 * position. Positions are saved on pause or release only when the network is available and the
 * player is past PLAY_THRESHOLD. On start, a saved position is restored when it is above that
 * threshold. With a null model, no callback records anything.
 */
package com.evsaria.superb.video

import com.ss.android.i_videoplay.callback.IPlayListener
import com.evsaria.android.base.model.VideoModel
import com.evsaria.android.shell.appinfo.AppInfo
import com.evsaria.common.utility.NetworkUtils
import com.evsaria.superb.video.view2.VideoHost

class VideoPlayListener(
    private val mVideoContext: VideoHost,
    private val videoModel: VideoModel?,
    private val activeCheck: ActiveCheck?
) : IPlayListener.Stub() {
    companion object {
        /**
         * Both values are read once, when the companion is first initialised, from the manager's
         * instance at that moment.
         */
        private val MIN_DURATION = VideoPlayerManager.getInstance().duration
        // Configured in seconds, kept in milliseconds
        private val PLAY_THRESHOLD = VideoPlayerManager.getInstance().currentPosition * 1000
    }

    override fun onVideoStart() {
        videoModel?.let {
            // setCurrentUri runs first so that a different uri resets the play count before the
            // state is set.
            PlayStateHelper.setCurrentUri(it.uri)
            PlayStateHelper.updateState(it.uri, PlayStateHelper.VideoState.STATE_PLAY)
            val context = AppInfo.getInstance().context
            // Resume from the saved position if playback has not got past the threshold yet
            if (NetworkUtils.isNetworkAvailable(context) && PlayStateHelper.getSavedPosition(it.uri) > PLAY_THRESHOLD) {
                val playerController = mVideoContext.getPlayerService()?.playerController
                // Example: a saved 30000 with a threshold of 5000 seeks from 0 to 30000, but not
                // when the player is already at 8000.
                if (playerController != null && playerController.currentPosition <= PLAY_THRESHOLD) {
                    playerController.seekTo(PlayStateHelper.getSavedPosition(it.uri))
                }
            }
        }
    }

    override fun onVideoComplete() {
        videoModel?.let {
            PlayStateHelper.updateState(it.uri, PlayStateHelper.VideoState.STATE_PLAY_COMPLETE)
            PlayStateHelper.recordPlay(it.uri)
            if (mVideoContext.getPlayerService().playerController != null) {
                // As long as the threshold is not negative, a saved 0 keeps the next start from
                // seeking.
                PlayStateHelper.savePosition(it.uri, 0)
            }
        }
    }

    override fun onVideoResume() {
        super.onVideoResume()
        videoModel?.let {
            PlayStateHelper.updateState(it.uri, PlayStateHelper.VideoState.STATE_PLAY)
        }
    }

    override fun onVideoPause(position: Int) {
        videoModel?.let {
            PlayStateHelper.updateState(it.uri, PlayStateHelper.VideoState.STATE_PAUSE)
            val context = AppInfo.getInstance().context
            // The position argument is not used; the controller's current position is saved
            // instead, and only for videos longer than MIN_DURATION + 1.
            if (NetworkUtils.isNetworkAvailable(context) && mVideoContext.getPlayerService().playerController != null && videoModel.duration > MIN_DURATION + 1) {
                if (mVideoContext.getPlayerService().playerController.currentPosition > PLAY_THRESHOLD) {
                    PlayStateHelper.savePosition(
                        videoModel.uri, mVideoContext.getPlayerService().playerController
                            .currentPosition
                    )
                }
            }
        }
    }

    override fun onReplay() {
        super.onReplay()
    }

    override fun onVideoRelease() {
        // With a null activeCheck the comparison is false, so a release is handled only when a
        // check exists and reports inactive.
        if (activeCheck?.isActive() == false && videoModel != null) {
            PlayStateHelper.updateState(videoModel.uri, PlayStateHelper.VideoState.STATE_RELEASE)
            mVideoContext.getPlayerService()?.playerController?.let {
                val context = AppInfo.getInstance().context
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (videoModel.duration >= MIN_DURATION + 1
                        && it.currentPosition > PLAY_THRESHOLD
                    ) {
                        PlayStateHelper.savePosition(videoModel.uri, it.currentPosition)
                    } else if (videoModel.duration >= MIN_DURATION + 1 && it.currentPosition <= PLAY_THRESHOLD) {
                        PlayStateHelper.removePosition(videoModel.uri)
                    }
                }
            }
        }
    }

    interface ActiveCheck{
        fun isActive(): Boolean
    }
}
