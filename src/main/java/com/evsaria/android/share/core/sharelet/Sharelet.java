package com.evsaria.android.share.core.sharelet;

/**
 * A share channel's handler; the registries create one per request from the key's factory.
 */
public interface Sharelet {
}
