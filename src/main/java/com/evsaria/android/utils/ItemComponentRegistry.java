/*
 * A write-only type-keyed registry that registers one object per class.
 */
package com.evsaria.android.utils;

public interface ItemComponentRegistry {
    <T> void register(Class<T> type, T object);
}
