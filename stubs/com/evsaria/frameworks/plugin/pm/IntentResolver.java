/*
 * Stand-in for the plugin host framework's intent resolver base: keeps the intent filters its
 * subclass registers; subclasses make arrays of their filter type.
 */
package com.evsaria.frameworks.plugin.pm;

import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public abstract class IntentResolver {
    private final List<IntentFilter> filters = new ArrayList<>();

    public void addFilter(IntentFilter filter) {
        filters.add(filter);
    }

    public void removeFilter(IntentFilter filter) {
        filters.remove(filter);
    }

    protected abstract IntentFilter[] newArray(int count);
}
