/*
 * Tracks the current cell id and offers a dislike report call that returns a boolean.
 */
package com.evsaria.superb.i_feedui.docker.controller;

import android.app.Activity;

public interface FeedCellContext {

    long getCurrentCellId();

    void setCurrentCellId(long cellId);

    boolean reportDislike(
            Activity activity, long cellId, String cls, String reason, String reportId, String reportType);
}
