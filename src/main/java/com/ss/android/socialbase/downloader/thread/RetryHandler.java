package com.ss.android.socialbase.downloader.thread;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.RetryCheckStatus;

/**
 * Decides what a chunk does after a failure: canRetry says whether another connection may be
 * tried at all, checkRetry spends one try (CONTINUE) or gives up (RETURN), and handleError takes
 * a failure that ends the download.
 */
public interface RetryHandler {

    boolean canRetry(BaseException e);

    /**
     * validDownloadTime is the time spent downloading since the chunk started (0 when the failure
     * came before any data).
     */
    RetryCheckStatus checkRetry(BaseException e, long validDownloadTime);

    void handleError(BaseException e);
}
