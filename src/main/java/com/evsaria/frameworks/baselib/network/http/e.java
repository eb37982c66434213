package com.evsaria.frameworks.baselib.network.http;

public class e {

    /**
     * HTTP options an app may give the network layer.
     */
    public static class e_2 {
    }

    /**
     * Hooks the network layer calls around each request: a failure, a success, the URL rewrites,
     * and a request for device registration.
     */
    public interface a<T> {
        void a(String url, Throwable throwable, long start, T info);

        void a(String url, long start, T info);

        String a(String url, boolean isProxy);

        String a(String url, boolean needCache, Object... args);

        void a();
    }
}
