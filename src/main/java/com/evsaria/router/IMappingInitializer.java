package com.evsaria.router;

import java.util.Map;

/**
 * Fills the route table: route key ("//host/path") to activity class name.
 */
public interface IMappingInitializer {
    void init(Map<String, String> map);
}
