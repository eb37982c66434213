/*
 * Converts between a string-keyed Map and an Android Bundle in both directions, through one shared
 * instance. toBundle stores each boxed primitive with its matching typed put and anything else as
 * its toString text. toMap copies each key's stored value back out as a plain Object.
 */
package com.evsaria.android.utils.bundle;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class BundleUtils {
    /**
     * The constructor is private, so this field holds the only instance.
     */
    public static final BundleUtils instance = new BundleUtils();

    private BundleUtils() {
    }

    /**
     * A null map gives an empty Bundle; a Byte has no branch, so Byte 7 is stored as the String
     * "7".
     */
    public final Bundle toBundle(Map<String, ? extends Object> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            for (Map.Entry<String, ? extends Object> entry : map.entrySet()) {
                String str = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof Short) {
                    bundle.putShort(str, ((Number) value).shortValue());
                } else if (value instanceof Integer) {
                    bundle.putInt(str, ((Number) value).intValue());
                } else if (value instanceof Long) {
                    bundle.putLong(str, ((Number) value).longValue());
                } else if (value instanceof Float) {
                    bundle.putFloat(str, ((Number) value).floatValue());
                } else if (value instanceof Double) {
                    bundle.putDouble(str, ((Number) value).doubleValue());
                } else if (value instanceof Boolean) {
                    Boolean value2 = (Boolean) value;
                    bundle.putBoolean(str, value2.booleanValue());
                } else if (value instanceof Character) {
                    bundle.putChar(str, ((Character) value).charValue());
                } else {
                    // Lists, enums and other objects arrive as their toString text, so a later
                    // toMap returns a String in their place.
                    bundle.putString(str, value.toString());
                }
            }
        }
        return bundle;
    }

    /**
     * A null bundle or null key set gives an empty, writable HashMap.
     */
    public final Map<String, Object> toMap(Bundle bundle) {
        HashMap<String, Object> hashMap = new HashMap<>();
        if (bundle != null) {
            Set<String> keySet = bundle.keySet();
            if (keySet != null) {
                for (String str : keySet) {
                    hashMap.put(str, bundle.get(str));
                }
            }
        }
        return hashMap;
    }
}
