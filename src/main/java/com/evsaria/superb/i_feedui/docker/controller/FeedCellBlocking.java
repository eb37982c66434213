/*
 * Controller that sets a cell's blocked flag by id and reports pending blocks.
 */
package com.evsaria.superb.i_feedui.docker.controller;

import com.evsaria.superb.dockerbase.context.Controller;

public interface FeedCellBlocking extends Controller {

    void setCellBlocked(long cellId, boolean blocked);

    boolean hasPendingBlock();
}
