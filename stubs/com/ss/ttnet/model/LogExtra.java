/*
 * Stand-in for the ttnet SDK's extra data attached to an event log.
 */
package com.ss.ttnet.model;

public class LogExtra {
}
