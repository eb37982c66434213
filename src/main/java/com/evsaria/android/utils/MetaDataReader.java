package com.evsaria.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data once, on first use.
 */
public class MetaDataReader {
    private static volatile MetaDataReader instance;
    private final Bundle metaData;

    private MetaDataReader(Context context) {
        Bundle data = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            data = info.metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        metaData = data != null ? data : new Bundle();
    }

    public static MetaDataReader getInstance(Context context) {
        if (instance == null) {
            synchronized (MetaDataReader.class) {
                if (instance == null) {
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
        Object value = metaData.get(key);
        return value != null ? String.valueOf(value) : def;
    }
}
