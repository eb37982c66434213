/*
 * Download callback with no behaviour of its own: the three void callbacks ignore their arguments,
 * and the boolean callback returns false for every download id and init flag.
 */
package com.evsaria.android.base.download;

import android.content.Context;

import com.ss.android.socialbase.appdownloader.b.c;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class AppDownloadListener implements c {
    private Context appContext;

    public AppDownloadListener(Context context) {
        // Keeps the application context rather than the context passed in, so the listener does
        // not keep a shorter-lived context such as an activity alive; the argument must not be
        // null.
        appContext = context.getApplicationContext();
    }

    @Override
    public void a(DownloadInfo downloadInfo) {

    }

    @Override
    public void a(int downloadId, int status, String downloadUrl, int lastCode, long curBytes) {

    }

    @Override
    public void a(Context context, String downloadUrl) {

    }

    @Override
    public boolean a(int downloadId, boolean isFromInit) {
        return false;
    }
}
