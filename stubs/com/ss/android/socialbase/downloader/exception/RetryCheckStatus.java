/*
 * Stand-in for the file downloader's retry verdict: CONTINUE connects again, RETURN gives up.
 */
package com.ss.android.socialbase.downloader.exception;

public enum RetryCheckStatus {
    CONTINUE,
    RETURN
}
