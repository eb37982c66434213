package com.ss.android.socialbase.basenetwork.base;

/**
 * Handle on a call that is in flight.
 */
public interface StableCall {
}
