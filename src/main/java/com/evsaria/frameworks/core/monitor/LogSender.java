/*
 * Drains a shared queue into the SQLite store one entry per pass, then, when enough rows or time
 * have built up, loads a batch, adds the header and deletes it once LogUploader accepts it. The
 * queue is locked on the list itself, the caller owns the stop flag, and flush listeners are
 * called after each full pass.
 */
package com.evsaria.frameworks.core.monitor;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class LogSender extends Thread {
	private final Object lock = new Object();
	private final AtomicBoolean stopped;
	private Context context;
	private LinkedList<MonitorEntry> queue;
	private MonitorCollector collector;
	private long lastSendTime = 0;
	private int sendIntervalSeconds = 120;
	private JSONObject header;
	private volatile boolean sendEnabled = true;
	private int countThreshold = 100;

	/**
	 * Log sender constructor
	 * 
	 * @param context android.content.Context
	 * @param queue java.util.LinkedList
	 * @param collector MonitorCollector
	 * @param stopped AtomicBoolean
	 */
	public LogSender(Context context, LinkedList<MonitorEntry> queue, MonitorCollector collector, AtomicBoolean stopped) {
		this.context = context;
		this.queue = queue;
		this.collector = collector;
		this.stopped = stopped;
	}

	/**
	 * Removes at most one entry per call; false, meaning the queue is empty or no collector is
	 * set, lets run sleep. With sending disabled the entry is dropped without being stored.
	 */
	private boolean sendNext() {
		MonitorEntry entry = null;
		synchronized (queue) {
			if (!queue.isEmpty()) {
				entry = queue.poll();
			} else {
				return false;
			}
		}

		if (entry != null && collector != null) {
			try {
				if (sendEnabled) {
					MonitorDb db = collector.getDb();
					db.insertLog(entry.type, entry.value);
				}
			} catch (Exception e) {
			}
			return true;
		}

		return false;
	}

	/**
	 * Shared by all instances; copy-on-write lets run iterate while listeners are added, and the
	 * synchronized add stops duplicates.
	 */
	private static List<FlushListener> flushListeners = new CopyOnWriteArrayList<LogSender.FlushListener>();

	public static synchronized void addFlushListener(FlushListener listener) {
		if (flushListeners.contains(listener)) {
			return;
		}

		flushListeners.add(listener);
	}

	/**
	 * 发送队列中的日志
	 */
	@Override
	public void run() {
		while (!isStopped()) {
			// 队列中的日志插入到SQLite中
			boolean hadEntry = sendNext();

			collector.processPending();

			if (isStopped()) {
				break;
			}

			// 日志发送
			sendLogs();

			if (flushListeners != null && !flushListeners.isEmpty()) {
				for (FlushListener listener : flushListeners) {
					listener.onFlush();
				}
			}

			// Only an empty queue makes the loop wait, up to 15 seconds or until wakeUp notifies
			// the lock.
			if (!hadEntry) {
				synchronized (lock) {
					// 等待15秒
					try {
						lock.wait(15000);
					} catch (InterruptedException e) {
						Log.e("logSenderThred", "Thread wait failed :" + e.toString());
					}
				}
			}
		}
	}

	private void sendLogs() {
		long currentTime = System.currentTimeMillis();

		MonitorDb db = collector.getDb();
		// Whole seconds are compared: with defaults, 120999 ms elapsed gives 120 and fails, while
		// 121000 passes. A failed count of -1 never passes the threshold; lastSendTime starts at
		// 0, so the first check passes.
		if (db.countLogs(null) > countThreshold || (currentTime - lastSendTime) / 1000 > sendIntervalSeconds) {
			JSONObject obj = new JSONObject();
			long logId = db.loadLogs(obj, 100);
			if (logId >= 0) {
				// Updated even if the upload is declined; when no row is loaded it stays, so the
				// check repeats next pass.
				lastSendTime = currentTime;
				try {
					if (obj != null && obj.length() > 0) {
						if (header != null) {
							obj.put("header", header);
						}
						// With sending off, the loaded batch is discarded unsent.
						if (!sendEnabled) {
							db.deleteLogs(logId, true);
							return;
						}

						// Declined rows stay for a later pass.
						if (LogUploader.canUpload(obj.toString())) {
							db.deleteLogs(logId, true);
						}
					}
				} catch (Exception e) {
					Log.e("logSenderThred", "json resolve failed:" + Log.getStackTraceString(e));
				}
			}
		}
	}

	void wakeUp() {
		synchronized (lock) {
			lock.notify();
		}
	}

	/**
	 * @param sendIntervalSeconds 上传间隔时间（秒）
	 */
	public void setSendIntervalSeconds(int sendIntervalSeconds) {
		if (sendIntervalSeconds > 0) {
			this.sendIntervalSeconds = sendIntervalSeconds;
		}
	}

	/**
	 *
	 * @param header 日志header
	 */
	public void setHeader(JSONObject header) {
		// Null or empty headers are ignored, so a header once set cannot be cleared.
		if (header == null || header.length() <= 0) {
			return;
		}
		this.header = header;
	}

	/**
	 * @param countThreshold 上传日志数量阈值
	 */
	public void setCountThreshold(int countThreshold) {
		if (countThreshold > 0) {
			this.countThreshold = countThreshold;
		}
	}

	private boolean isStopped() {
		return stopped.get();
	}


	public static interface FlushListener {
		void onFlush();
	}

	public void setSendEnabled(boolean sendEnabled) {
		this.sendEnabled = sendEnabled;
	}
}
