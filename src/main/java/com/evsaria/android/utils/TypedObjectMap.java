package com.evsaria.android.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * One object per type, shared by the parts of a list cell; the parts see it under the names of
 * the interfaces it implements.
 */
public class TypedObjectMap implements ServiceLocator, ComponentProvider, ControllerRegistry, ItemComponentRegistry {
    private final Map<Class<?>, Object> objects = new HashMap<>();

    @Override
    public <T> T get(Class<T> type) {
        return type.cast(objects.get(type));
    }

    @Override
    public <T> void register(Class<T> type, T object) {
        objects.put(type, object);
    }

    @Override
    public <T> T getController(Class<T> type) {
        return get(type);
    }

    @Override
    public <T> void registerController(Class<T> type, T object) {
        register(type, object);
    }
}
