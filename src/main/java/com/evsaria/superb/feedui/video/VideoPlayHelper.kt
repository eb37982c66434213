/*
 * Keeps a weak handle to one video item per docker context and pauses that item when a start event
 * arrives while it is full screen. forContext returns the shared helper for a context. setPlayer
 * records an item only when its state equals 2, and playListener's onVideoStart calls resumeVideo.
 */
package com.evsaria.superb.feedui.video

import com.ss.android.i_videoplay.callback.IPlayListener
import com.evsaria.superb.dockerbase.context.ControllerContext
import com.evsaria.superb.video.view2.VideoItem
import java.lang.ref.WeakReference
import java.util.WeakHashMap

class VideoPlayHelper private constructor() {
    val playListener = object : IPlayListener.Stub() {
        override fun onVideoStart() {
            resumeVideo()
        }
    }

    private var player: WeakReference<VideoItem>? = null

    fun setPlayer(player: VideoItem?) {
        // A null item or any other state clears the stored reference.
        this.player = if (player?.state == 2) WeakReference(player) else null
    }

    fun resumeVideo() {
        player?.get()?.takeIf { it.isFullScreen2() }?.pause()
    }

    companion object {
        // One helper per docker context, released together with the context
        private val instances = WeakHashMap<ControllerContext, VideoPlayHelper>()

        fun forContext(dockerContext: ControllerContext): VideoPlayHelper {
            return instances[dockerContext] ?: run {
                val helper = VideoPlayHelper()
                instances[dockerContext] = helper
                helper
            }
        }
    }
}
