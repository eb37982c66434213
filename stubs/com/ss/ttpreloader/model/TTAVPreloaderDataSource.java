/*
 * Stand-in for the preloader SDK's data source: the play-info API URL of a video id.
 */
package com.ss.ttpreloader.model;

import java.util.Map;

public interface TTAVPreloaderDataSource {
    String apiForFetcher(String videoId);

    String apiForFetcher(String videoId, Map params);
}
