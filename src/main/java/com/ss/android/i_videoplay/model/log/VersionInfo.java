package com.ss.android.i_videoplay.model.log;

/**
 * Versions of the player and engine a video log was written with.
 */
public class VersionInfo {
    private String playerVersion;
    private String engineVersion;

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }
}
