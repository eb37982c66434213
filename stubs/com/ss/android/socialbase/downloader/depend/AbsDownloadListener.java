/*
 * Stand-in for the file downloader's listener base: every callback does nothing until overridden.
 * Downloader calls them on the main thread.
 */
package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public abstract class AbsDownloadListener {

    public void onProgress(DownloadInfo downloadInfo) {
    }

    public void onSuccessed(DownloadInfo downloadInfo) {
    }

    public void onFailed(DownloadInfo downloadInfo, BaseException e) {
    }
}
