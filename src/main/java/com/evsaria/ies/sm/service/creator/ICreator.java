/*
 * Produces the service object for the interface class that getKey returns.
 */
package com.evsaria.ies.sm.service.creator;

public interface ICreator<T> {

    Class<T> getKey();

    T get(Object... params);
}
