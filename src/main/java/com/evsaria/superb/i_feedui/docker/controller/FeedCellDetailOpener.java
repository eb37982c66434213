/*
 * Controller that opens a cell's detail by id, event source and extra Bundle.
 */
package com.evsaria.superb.i_feedui.docker.controller;

import android.os.Bundle;

import com.evsaria.superb.dockerbase.context.Controller;

public interface FeedCellDetailOpener extends Controller {

    void openDetail(long cellId, int eventSource, Bundle extra);
}
