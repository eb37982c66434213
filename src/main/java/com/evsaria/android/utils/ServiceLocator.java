/*
 * A type-keyed service lookup that registers and fetches one object per class.
 */
package com.evsaria.android.utils;

public interface ServiceLocator {
    <T> T get(Class<T> type);

    <T> void register(Class<T> type, T object);
}
