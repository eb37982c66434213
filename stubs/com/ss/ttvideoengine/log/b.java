/*
 * Stand-in for the video engine SDK's event-log listener (obfuscated name kept): told when the
 * engine has logged events to collect with VideoEventManager.popAllEvents.
 */
package com.ss.ttvideoengine.log;

public interface b {
    void a();
}
