/*
 * Stand-in for the preloader SDK's config: the cache folder and the most bytes kept there.
 */
package com.ss.ttpreloader.model;

public class TTAVPreloaderConfig {
    public String mCachePath;
    public long mMaxCacheSize = 100L * 1024 * 1024;
}
