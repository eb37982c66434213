/*
 * A type-keyed controller registry holding one controller per class, fetched by that class.
 */
package com.evsaria.android.utils;

public interface ControllerRegistry {
    <T> T getController(Class<T> type);

    <T> void registerController(Class<T> type, T object);
}
