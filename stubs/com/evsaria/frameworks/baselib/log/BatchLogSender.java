/*
 * Stand-in for BatchLogSender of the base log library. sendLog sends one batch to the hosts of
 * the config in turn, at most getBatchSize() of them, going on to the next host only while the
 * last one gave no answer. After a failure it sends nothing for a while: the backoff the retry
 * policy asks for, or else the flush interval doubled for each failure in a row, at most the
 * retry delay.
 */
package com.evsaria.frameworks.baselib.log;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.List;

public abstract class BatchLogSender {
    private final Config config;
    private final RetryPolicy policy;
    private long pausedUntil;
    private int failures;

    public interface Config {
        String getLogName();

        List<String> getTags();

        int getBatchSize();

        long getFlushIntervalMillis();
    }

    public interface RetryPolicy {
        boolean isFastUpload();

        long getBackoffMillis();

        boolean isLastFailed();

        long getRetryDelayMillis();
    }

    public BatchLogSender(Context context, Config config, RetryPolicy policy) {
        this.config = config;
        this.policy = policy;
    }

    protected abstract boolean send(String url, byte[] value);

    public synchronized boolean sendLog(String value) {
        long now = System.currentTimeMillis();
        List<String> hosts = config.getTags();
        if (now < pausedUntil || hosts == null || hosts.isEmpty()) {
            return false;
        }
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < Math.min(hosts.size(), config.getBatchSize()); i++) {
            if (send(hosts.get(i), data)) {
                failures = 0;
                return true;
            }
            if (!policy.isLastFailed()) {
                break;
            }
        }
        long pause = policy.getBackoffMillis();
        if (pause <= 0) {
            pause = Math.min(config.getFlushIntervalMillis() << Math.min(failures, 16), policy.getRetryDelayMillis());
        }
        failures++;
        pausedUntil = now + pause;
        return false;
    }
}
