package com.ss.android.socialbase.basenetwork.base;

/**
 * The configuration handed to HttpClient.init and on to the initializer.
 */
public interface NetworkConfig {
}
