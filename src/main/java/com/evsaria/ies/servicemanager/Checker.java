/*
 * Decides whether a declaration's token and version allow its module to load.
 */
package com.evsaria.ies.servicemanager;

public interface Checker {
    boolean verify(String token, int version);
}
