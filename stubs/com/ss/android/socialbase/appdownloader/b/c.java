/*
 * Stand-in for the app downloader's short-named host listener: a(info) on a finished download,
 * a(id, status, url, lastCode, curBytes) on a status change, a(context, url) on an install
 * request, a(id, fromInit) whether the host handles the download itself.
 */
package com.ss.android.socialbase.appdownloader.b;

import android.content.Context;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface c {

    void a(DownloadInfo downloadInfo);

    void a(int downloadId, int status, String downloadUrl, int lastCode, long curBytes);

    void a(Context context, String downloadUrl);

    boolean a(int downloadId, boolean isFromInit);
}
