/*
 * Controller notified with a cell's id when that cell is recycled.
 */
package com.evsaria.superb.i_feedui.docker.controller;

import com.evsaria.superb.dockerbase.context.Controller;

public interface FeedCellLifecycle extends Controller {

    void onCellRecycled(long cellId);

}
