/*
 * Stand-in for the video engine SDK's seek listener (obfuscated name kept): told when a seek is done.
 */
package com.ss.ttvideoengine;

public interface g {
    void a(boolean done);
}
