package com.evsaria.superb.video.playback

import android.os.SystemClock

/**
 * Watch time per video id, in milliseconds. start begins a new count; each update either closes
 * the running stretch (adding it to the total) or, when the count is stopped, opens the next one,
 * so the pause and resume that both call update count only the time played in between.
 */
object PlayDurationRecorder {

    private class Record(var total: Long, var since: Long, var running: Boolean)

    private val records = HashMap<String?, Record>()

    @Synchronized
    fun start(id: String?) {
        records[id] = Record(0, SystemClock.elapsedRealtime(), true)
    }

    @Synchronized
    fun update(id: String?) {
        val record = records[id] ?: return
        val now = SystemClock.elapsedRealtime()
        if (record.running) {
            record.total += now - record.since
            record.running = false
        } else {
            record.since = now
            record.running = true
        }
    }

    @Synchronized
    fun getDuration(id: String?): Long {
        val record = records[id] ?: return 0
        return if (record.running) record.total + SystemClock.elapsedRealtime() - record.since else record.total
    }

    @Synchronized
    fun clear() {
        records.clear()
    }
}
