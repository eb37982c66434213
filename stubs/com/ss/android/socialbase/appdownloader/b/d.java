/*
 * Stand-in for the app downloader's short-named monitor: a(info, error, status) on each status.
 */
package com.ss.android.socialbase.appdownloader.b;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface d {

    void a(DownloadInfo downloadInfo, BaseException e, int statusCode);
}
