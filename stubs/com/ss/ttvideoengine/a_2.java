/*
 * Stand-in for the video engine SDK's data source (obfuscated name kept): turns the engine's
 * request parameters into the play-info URL of the video.
 */
package com.ss.ttvideoengine;

import java.util.Map;

public interface a_2 {
    String a(Map params);
}
