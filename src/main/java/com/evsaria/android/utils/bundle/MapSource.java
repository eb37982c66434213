/*
 * Declares one method through which an object exposes itself as a string-keyed map.
 */
package com.evsaria.android.utils.bundle;

import java.util.Map;

public interface MapSource {
    Map<String, Object> toMap();
}
