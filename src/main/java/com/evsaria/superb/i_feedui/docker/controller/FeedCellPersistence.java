/*
 * Controller that restores a cell's state from a saved Bundle and toggles a paused flag.
 */
package com.evsaria.superb.i_feedui.docker.controller;

import android.os.Bundle;

import com.evsaria.superb.dockerbase.context.Controller;

public interface FeedCellPersistence extends Controller {

    boolean restoreState(Bundle savedInstanceState, long cellId);

    void setPaused(boolean isPause);
}
