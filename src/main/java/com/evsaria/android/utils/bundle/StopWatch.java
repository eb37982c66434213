/*
 * Measures elapsed uptime in milliseconds between start and stop; a second start while running is
 * ignored, so the first start time is kept.
 */
package com.evsaria.android.utils.bundle;

import android.os.SystemClock;

public final class StopWatch {
    private boolean running;
    private long startTime;

    public final boolean isRunning() {
        return this.running;
    }

    public void start() {
        if (!this.running) {
            this.running = true;
            // uptimeMillis stops during deep sleep, so time asleep is not counted.
            this.startTime = SystemClock.uptimeMillis();
        }
    }

    // Returns the elapsed milliseconds since start, or -1 when not running.
    public long stop() {
        if (!this.running) {
            return -1;
        }
        this.running = false;
        return SystemClock.uptimeMillis() - this.startTime;
    }
}
