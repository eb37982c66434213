/*
 * Stand-in for the video engine SDK's preloader item (obfuscated name kept): what the preloader
 * has already read of a video (the media URL and the file holding its first bytes), for the
 * engine to play from.
 */
package com.ss.ttvideoengine.d;

import java.io.File;

public class a {
    public final String videoId;
    public final String url;
    public final File cacheFile;
    public final int resolution;

    public a(String videoId, String url, File cacheFile, int resolution) {
        this.videoId = videoId;
        this.url = url;
        this.cacheFile = cacheFile;
        this.resolution = resolution;
    }
}
