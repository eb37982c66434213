/*
 * Pairs a log type with its text while it waits in LogSender's queue.
 */
package com.evsaria.frameworks.core.monitor;

public class MonitorEntry {
	public String type;
	public String value;

	public MonitorEntry(String type, String value) {
		this.type = type;
		this.value = value;
	}
}
