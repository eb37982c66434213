/*
 * Controller that records and queries the disliked mark of cells by id.
 */
package com.evsaria.superb.i_feedui.docker.controller;

import com.evsaria.superb.dockerbase.context.Controller;

public interface FeedCellState extends Controller {

    boolean isDisliked(long cellId);

    void markDisliked(long cellId);
}
