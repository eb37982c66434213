/*
 * Stand-in for the video engine SDK's resolution enum: the three renditions a play-info answer
 * can hold, named by their definition ("360p", "480p", "720p").
 */
package com.ss.ttvideoengine;

public enum Resolution {
    Standard("360p"),
    High("480p"),
    SuperHigh("720p");

    private final String definition;

    Resolution(String definition) {
        this.definition = definition;
    }

    public int getIndex() {
        return ordinal();
    }

    @Override
    public String toString() {
        return definition;
    }
}
