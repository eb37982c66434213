/*
 * Keeps the MapSource passed at construction and returns that same reference, possibly null, as
 * the detail context.
 */
package com.evsaria.android.detail.helper;

import com.evsaria.android.i_detail.provider.DetailContextProvider;
import com.evsaria.android.utils.bundle.MapSource;

public class ControllerHolder implements DetailContextProvider {

    private MapSource controller;

    public ControllerHolder(MapSource controller) {
        this.controller = controller;
    }

    @Override
    public MapSource getDetailContext() {
        return controller;
    }
}
