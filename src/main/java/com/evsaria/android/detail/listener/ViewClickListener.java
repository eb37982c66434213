/*
 * Click-listener base that is also a BaseBinder; onClick forwards the clicked view to onViewClick,
 * which subclasses implement.
 */
package com.evsaria.android.detail.listener;

import android.view.View;

import com.evsaria.android.i_detail.BaseBinder;

public abstract class ViewClickListener implements View.OnClickListener, BaseBinder {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View view);
}
