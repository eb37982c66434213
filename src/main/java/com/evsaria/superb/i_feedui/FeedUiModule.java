/*
 * Service interface declared through ServiceDeclaration under a module key, exposing setup, the
 * cell context, the feed fragment class, the cell filter config and a factory that builds a
 * FeedCellPresenter from a MapSource.
 */
package com.evsaria.superb.i_feedui;

import android.support.v4.app.Fragment;

import com.evsaria.android.utils.bundle.MapSource;
import com.evsaria.ies.sm.service.ServiceDeclaration;
import com.evsaria.superb.i_feedui.callback.FeedCellFilter;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellContext;
import com.evsaria.superb.i_feedui.docker.controller.FeedCellPresenter;

@ServiceDeclaration(key = "com.evsaria.superb.feedui.FeedUIModule", module = "com.evsaria.superb.feedui")
public interface FeedUiModule {

    void initialize();

    void setCellContext(FeedCellContext cellContext);

    Class<? extends Fragment> getFeedFragmentClass();

    FeedCellFilter getFeedConfig();

    FeedCellPresenter createPresenter(MapSource params);

}
