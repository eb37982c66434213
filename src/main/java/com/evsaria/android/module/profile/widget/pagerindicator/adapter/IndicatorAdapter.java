/*
 * Abstract data source for a pager indicator: subclasses report the tab count and build the
 * indicator and each tab's title view. The base class keeps a DataSetObservable, so views
 * registered through the observer methods are told when notifyDataSetChanged is called after the
 * data changes.
 */
package com.evsaria.android.module.profile.widget.pagerindicator.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.evsaria.android.module.profile.widget.pagerindicator.PagerIndicator;
import com.evsaria.android.module.profile.widget.pagerindicator.PagerTitle;

public abstract class IndicatorAdapter {
    private final DataSetObservable observable = new DataSetObservable();
    public abstract int getCount() ;

    public abstract PagerIndicator createIndicator(Context context) ;

    public abstract PagerTitle createTabView(Context context, int index) ;

    /**
     * Every page defaults to a width ratio of 1; subclasses override this to vary it by position.
     */
    public float getPageWidth(Context context, int position) {
        return 1;
    }

    public final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }

}
