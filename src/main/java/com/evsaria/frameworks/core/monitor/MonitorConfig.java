/*
 * Routes monitor settings through one replaceable static ConfigSource, starting with
 * DefaultConfig; a null source passed to setConfigSource is ignored, so a source is always
 * present.
 */
package com.evsaria.frameworks.core.monitor;

import java.util.List;

import org.json.JSONObject;

public class MonitorConfig {

    public static interface ConfigSource {
        int getSendInterval();

        int getCountThreshold();

        List<String> getTags();

        JSONObject getHeader();

        int getBatchSize();

        int getFlushIntervalSeconds();

        long getRetryDelayMillis();

        boolean isFastUpload();
    }

    /**
     * Defaults: send every 120 seconds or above 100 rows, batches of 4, flush every 15 seconds,
     * retry after 600000 ms, no fast upload, and null tags and header.
     */
    public static class DefaultConfig implements ConfigSource {

        @Override
        public int getSendInterval() {
            return 120;
        }

        @Override
        public int getCountThreshold() {
            return 100;
        }

        @Override
        public List<String> getTags() {
            return null;
        }

        @Override
        public JSONObject getHeader() {
            return null;
        }

        @Override
        public int getBatchSize() {
            return 4;
        }

        @Override
        public int getFlushIntervalSeconds() {
            return 15;
        }

        @Override
        public long getRetryDelayMillis() {
            return 600000;
        }

        @Override
        public boolean isFastUpload() {
            return false;
        }
    }


    /**
     * Static, so a replacement applies to every caller in the process, including UploaderImpl's
     * config and retry callbacks, which read it on each call.
     */
    private static ConfigSource source = new DefaultConfig();

    public static void setConfigSource(ConfigSource source) {
        if (source != null) {
            MonitorConfig.source = source;
        }
    }

    public static int getSendInterval() {
        return source.getSendInterval();
    }

    public static int getCountThreshold() {
        return source.getCountThreshold();
    }

    public static List<String> getTags() {
        return source.getTags();
    }

    public static JSONObject getHeader() {
        return source.getHeader();
    }

    public static int getBatchSize() {
        return source.getBatchSize();
    }

    /**
     * Converts seconds to milliseconds in int arithmetic: the default 15 gives 15000.
     */
    public static int getFlushIntervalMillis() {
        return source.getFlushIntervalSeconds() * 1000;
    }

    public static long getRetryDelayMillis() {
        return source.getRetryDelayMillis();
    }

    public static boolean isFastUpload() {
        return source.isFastUpload();
    }
}
