package com.ss.ttpreloader.preloader;

import com.ss.ttvideoengine.net.NetClient;

/**
 * Supplies the network client the play-info fetches go through; PreloadInfoFetcher falls back to
 * the engine's default client when there is none.
 */
public interface TTPreloadNetSource {
    NetClient getNetClient();
}
