/*
 * One process-wide holder: init builds the NetworkClient and releases a one-count latch. Every
 * request reaches the client through client(), which waits on that latch for up to
 * INIT_WAIT_SECONDS. create and its four other names each return a new NetworkRequest.
 */
package com.ss.android.socialbase.basenetwork;

import android.app.Activity;

import com.ss.android.socialbase.basenetwork.base.NetworkConfig;
import com.ss.android.socialbase.basenetwork.client.NetworkClient;
import com.ss.android.socialbase.basenetwork.init.NetworkInitializer;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Entry to the network layer. init runs once at start on an IO thread; a request made before it
 * has finished waits for it, and fails with an IOException if it never comes.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    private static final long INIT_WAIT_SECONDS = 10;

    private final CountDownLatch initialized = new CountDownLatch(1);
    private volatile NetworkClient client;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void init(NetworkInitializer initializer, NetworkConfig config) {
        // If initializer.init or createClient throws, the latch is never released, and each
        // request waits the full ten seconds before failing.
        initializer.init(config);
        client = initializer.createClient();
        // Counting down only after client is set means a request woken by the latch reads the new
        // client. A second init replaces client, while the latch stays open.
        initialized.countDown();
    }

    public void onActivityResumed(Activity activity) {
    }

    NetworkClient client() throws IOException {
        try {
            if (!initialized.await(INIT_WAIT_SECONDS, TimeUnit.SECONDS)) {
                throw new IOException("HttpClient not initialized");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return client;
    }

    public static HttpRequest create(String url) {
        return new NetworkRequest(url);
    }

    public static HttpRequest with(String url) {
        return create(url);
    }

    public static HttpRequest request(String url) {
        return create(url);
    }

    public static HttpRequest newRequest(String url) {
        return create(url);
    }

    public static HttpRequest createRequest(String url) {
        return create(url);
    }
}
