/*
 * Controller that creates a cell view, binds it to a cell id with a listener told whether the
 * result was empty, and hears when a cell is unbound.
 */
package com.evsaria.superb.i_feedui.docker.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.superb.dockerbase.context.Controller;

public interface FeedCellView extends Controller {

    interface CellResultListener {
        void onResult(boolean empty);
    }

    View createCellView(LayoutInflater inflater, ViewGroup parent);

    void bindCellView(View cellView, long cellId, CellResultListener listener);

    void onCellUnbound(long cellId);
}
