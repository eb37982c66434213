/*
 * Controller exposing one check: whether the feed is visible.
 */
package com.evsaria.superb.i_feedui.docker.controller;

import com.evsaria.superb.dockerbase.context.Controller;

public interface FeedCellVisibility extends Controller {
    boolean isFeedVisible();
}
