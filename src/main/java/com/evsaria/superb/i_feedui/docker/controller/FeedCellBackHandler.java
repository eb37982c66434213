/*
 * Controller for back presses: takes a BackListener through onTagChanged, and consumeBack returns
 * a boolean for a given byKeyBack flag.
 */
package com.evsaria.superb.i_feedui.docker.controller;

import com.evsaria.superb.dockerbase.context.Controller;

public interface FeedCellBackHandler extends Controller {

    interface BackListener {
        void onBack();
    }

    void onTagChanged(BackListener listener);

    boolean consumeBack(boolean byKeyBack);
}
