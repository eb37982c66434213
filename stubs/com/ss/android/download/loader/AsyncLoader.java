/*
 * Stand-in for the downloader library's AsyncLoader: loads by key on a few worker threads and
 * hands each result to the proxy on the main thread. A key already waiting or loading is not
 * loaded twice; when more keys wait than the loader holds, the oldest waiting one is dropped.
 */
package com.ss.android.download.loader;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLoader<K, P1, P2, P3, R> {
    public interface LoaderProxy<K, P1, P2, P3, R> {
        R doInBackground(K key, P1 param1, P2 param2);

        void onLoaded(K key, P1 param1, P2 param2, P3 param3, R result);
    }

    private final int maxWaiting;
    private final LoaderProxy<K, P1, P2, P3, R> proxy;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LinkedHashMap<K, Object[]> waiting = new LinkedHashMap<>();
    private final Set<K> loading = new HashSet<>();

    public AsyncLoader(int maxWaiting, int threads, LoaderProxy<K, P1, P2, P3, R> proxy) {
        this.maxWaiting = maxWaiting;
        this.proxy = proxy;
        this.executor = Executors.newFixedThreadPool(threads);
    }

    public void loadData(K key, P1 param1, P2 param2, P3 param3) {
        synchronized (this) {
            if (key == null || waiting.containsKey(key) || loading.contains(key)) {
                return;
            }
            if (waiting.size() >= maxWaiting) {
                Iterator<K> oldest = waiting.keySet().iterator();
                oldest.next();
                oldest.remove();
            }
            waiting.put(key, new Object[]{param1, param2, param3});
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadNext();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void loadNext() {
        final K key;
        final Object[] params;
        synchronized (this) {
            Iterator<Map.Entry<K, Object[]>> next = waiting.entrySet().iterator();
            if (!next.hasNext()) {
                return;
            }
            Map.Entry<K, Object[]> entry = next.next();
            next.remove();
            key = entry.getKey();
            params = entry.getValue();
            loading.add(key);
        }
        final R result = proxy.doInBackground(key, (P1) params[0], (P2) params[1]);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (AsyncLoader.this) {
                    loading.remove(key);
                }
                proxy.onLoaded(key, (P1) params[0], (P2) params[1], (P3) params[2], result);
            }
        });
    }
}
