/*
 * Holds the process-wide upload policy and HTTP client that LogSender consults before deleting a
 * stored batch. UploaderImpl passes each batch to a BatchLogSender whose send posts through the
 * static client and records each reply in shared fields: lastFailed and backoffMillis, which its
 * RetryPolicy hands back to the sender, and failureCount, which steps the backoff. An is_crash
 * reply makes isForced true, so canUpload then accepts batches without sending them.
 */
package com.evsaria.frameworks.core.monitor;

import android.content.Context;

import java.util.List;

import com.evsaria.frameworks.baselib.log.BatchLogSender;

public class LogUploader {
	private static UploadPolicy policy;
	static HttpClient httpClient;

	public static void setHttpClient(HttpClient client) {
		httpClient = client;
	}

	public static void setPolicy(UploadPolicy policy) {
		if (policy != null) {
			LogUploader.policy = policy;
		}
	}

	public static boolean canUpload(String value) {
		if (value != null && policy != null) {
			// Returns true without calling shouldUpload while the policy is forced, so LogSender
			// deletes the batch unsent; a null value or no policy returns false.
			return policy.isForced() ? true : policy.shouldUpload(value);
		}
		return false;
	}

	public static interface UploadPolicy {
		boolean shouldUpload(String value);

		boolean isForced();
	}

	public static interface HttpClient {
		HttpResponse post(long appId, String url, byte[] data, int api,
				String mime);
	}

	public static class UploaderImpl implements UploadPolicy {
		BatchLogSender sender;
		boolean lastFailed;
		volatile long backoffMillis = 0;
		Context context;
		String logName;
		int failureCount;

		public UploaderImpl(Context context, final String logName) {
			this.context = context;
			this.logName = logName;

			BatchLogSender.Config senderInfo = new BatchLogSender.Config() {
				@Override
				public String getLogName() {
					return logName;
				}

				@Override
				public List<String> getTags() {
					return MonitorConfig.getTags();
				}

				@Override
				public int getBatchSize() {
					return MonitorConfig.getBatchSize();
				}

				@Override
				public long getFlushIntervalMillis() {
					return MonitorConfig.getFlushIntervalMillis();
				}
			};

			BatchLogSender.RetryPolicy policy = new BatchLogSender.RetryPolicy() {
				@Override
				public boolean isFastUpload() {
					return MonitorConfig.isFastUpload();
				}

				@Override
				public long getBackoffMillis() {
					return backoffMillis;
				}

				@Override
				public boolean isLastFailed() {
					return lastFailed;
				}

				@Override
				public long getRetryDelayMillis() {
					return MonitorConfig.getRetryDelayMillis();
				}
			};

			sender = new BatchLogSender(context
					.getApplicationContext(), senderInfo, policy) {
				@Override
				protected boolean send(String url, byte[] value) {
					if (LogUploader.httpClient != null) {
						HttpResponse res = LogUploader.httpClient.post(
								33554432, url, value, 1,
								"application/json; charset=utf-8");
						// A missing reply or non-positive code marks the last attempt failed and
						// returns false, leaving the backoff as it was.
						if (res == null || res.code <= 0) {
							lastFailed = true;
						} else {
							lastFailed = false;
							if (res.code == 200 && res.body != null) {
								int isCrash = res.body.optInt("is_crash", 0);
								if (isCrash == 1) {
									// Exactly 30 minutes is the value isForced checks for, so
									// while backoffMillis keeps it, canUpload accepts batches
									// without calling shouldUpload.
									backoffMillis = 30 * 60 * 1000L;
									failureCount = 3;
									return false;
								}
								if ("success".equals(res.body.opt("message"))) {
									failureCount = 0;
									backoffMillis = 0;
									return true;
								}
							}

							// Server errors step the backoff: three failures in a row give 5 min,
							// 15 min, then 30 min plus 1 ms, and the extra millisecond keeps
							// isForced false. Other codes return false with the backoff unchanged.
							if (500 <= res.code && res.code <= 600) {
								// 上传失败
								if (failureCount == 0) {
									backoffMillis = 5 * 60 * 1000L;
									failureCount++;
								} else if (failureCount == 1) {
									backoffMillis = 15 * 60 * 1000L;
									failureCount++;
								} else if (failureCount == 2) {
									backoffMillis = 30 * 60 * 1000L;
									backoffMillis += 1;
								} else {
									backoffMillis = 30 * 60 * 1000L;
									backoffMillis += 1;
								}

							}
						}
					}
					return false;
				}
			};
		}

		@Override
		public boolean shouldUpload(String value) {
			return sender.sendLog(value);
		}

		@Override
		public boolean isForced() {
			return backoffMillis == 30 * 60 * 1000L;
		}
	}
}
