/*
 * Keeps a process-wide record of which uri is current, along with its playback state and play
 * count, plus saved positions for any number of uris. State and count are kept only for the
 * current uri, so queries for any other uri return null or 0. Every setter ignores a null uri.
 */
package com.evsaria.superb.video

object PlayStateHelper {

    private var currentUri: String? = null
    private var currentState: VideoState = VideoState.STATE_INIT
    /**
     * An entry stays until removePosition is called for that uri.
     */
    private val savedPositions = HashMap<String, Int>()
    private var playCount = 0

    fun updateState(uri: String?, state: VideoState) {
        uri?.let {
            this.currentUri = uri
            currentState = state
        }
    }

    fun recordPlay(uri: String?) {
        uri?.let {
            this.currentUri = uri
            playCount = playCount + 1
        }
    }

    /**
     * The count resets only when the uri differs, so setting the same uri again keeps it.
     */
    fun setCurrentUri(uri: String?) {
        uri?.let {
            if (currentUri != it) {
                playCount = 0
            }
            currentUri = it
        }
    }

    fun getCurrentUri() = currentUri

    fun getStateFor(uri: String?): VideoState? {
        return if (uri != null && uri == currentUri) {
            currentState
        } else {
            null
        }
    }

    fun getPlayCountFor(uri: String?): Int {
        return if (uri != null && uri == currentUri) {
            playCount
        } else {
            0
        }
    }

    fun savePosition(uri: String?, position: Int) {
        uri?.let {
            savedPositions[uri] = position
        }
    }

    /**
     * Returns 0 for a null uri or a missing entry, which looks the same as a saved 0.
     */
    fun getSavedPosition(uri: String?): Int {
        uri?.let {
            val savedPosition = savedPositions[uri]
            savedPosition?.let {
                return savedPosition
            }
        }
        return 0
    }

    fun removePosition(uri: String?) {
        uri?.let {
            if (savedPositions.containsKey(uri)) {
                savedPositions.remove(uri)
            }
        }
    }

    enum class VideoState {
        STATE_INIT,
        STATE_PLAY,
        STATE_PAUSE,
        STATE_RELEASE,
        STATE_PLAY_COMPLETE
    }
}
