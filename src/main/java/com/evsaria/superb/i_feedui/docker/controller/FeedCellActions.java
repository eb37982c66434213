/*
 * Controller for a cell's liked state, set directly or together with an action id.
 */
package com.evsaria.superb.i_feedui.docker.controller;

import com.evsaria.superb.dockerbase.context.Controller;

public interface FeedCellActions extends Controller {

    void setCellLiked(long cellId, boolean isLiked);

    void updateCellState(long cellId, long actionId, boolean isLiked);
}
