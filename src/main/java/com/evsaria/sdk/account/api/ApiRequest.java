/*
 * Marker interface with no methods; implementing it requires nothing.
 */
package com.evsaria.sdk.account.api;

public interface ApiRequest {
}
