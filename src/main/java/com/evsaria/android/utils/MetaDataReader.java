/*
 * A lazily created, process-wide reader that looks up manifest meta-data keys through
 * ManifestData.
 */
package com.evsaria.android.utils;

import android.content.Context;

import com.evsaria.common.utility.android.ManifestData;

/**
 * Reads the application's manifest meta-data.
 */
public class MetaDataReader {
    /**
     * Volatile for double-checked locking, so that a thread reading outside the lock sees a fully
     * built instance.
     */
    private static volatile MetaDataReader instance;
    private final Context context;

    private MetaDataReader(Context context) {
        this.context = context;
    }

    public static MetaDataReader getInstance(Context context) {
        if (instance == null) {
            synchronized (MetaDataReader.class) {
                if (instance == null) {
                    // Only the first call's context is kept, as its application context when there
                    // is one; contexts passed on later calls are ignored.
                    instance = new MetaDataReader(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    /**
     * The value as text, or def when the key is absent.
     */
    public String getString(String key, String def) {
        String value = ManifestData.getString(context, key);
        return value != null ? value : def;
    }
}
