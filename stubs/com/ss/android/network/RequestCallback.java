/*
 * Stand-in for the account SDK's network callback base type (com.ss.android.network.RequestCallback).
 */
package com.ss.android.network;

public interface RequestCallback {
}
