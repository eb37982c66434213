package com.evsaria.android.web.scheme;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide handlers of page links by scheme; a later handler for a scheme replaces the
 * earlier one.
 */
public class SchemeRegistry {
    private static final SchemeRegistry INSTANCE = new SchemeRegistry();
    private final Map<String, SchemeHandler> handlers = new ConcurrentHashMap<>();

    public static SchemeRegistry getInstance() {
        return INSTANCE;
    }

    public void register(SchemeHandler handler) {
        handlers.put(handler.getScheme().toLowerCase(), handler);
    }

    public SchemeHandler get(String scheme) {
        return scheme == null ? null : handlers.get(scheme.toLowerCase());
    }
}
