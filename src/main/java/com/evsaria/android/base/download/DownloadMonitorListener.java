/*
 * Turns one download status event into a JSON record and hands it to MonitorReporter under the
 * service name "ad_download_with_appdownloader". Basic fields such as id, name, size, chunk count
 * and network quality are always recorded. Error details are added only when an exception with a
 * message is supplied. The network quality string is also mapped to a numeric rate, which is
 * logged and reported as the status value next to the JSON.
 */
package com.evsaria.android.base.download;

import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.b.d;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.evsaria.android.shell.launch.MonitorReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadMonitorListener implements d {

    @Override
    public void a(DownloadInfo downloadInfo, BaseException e, int statusCode) {
        JSONObject ext;
        // A null DownloadInfo produces no log line and no report.
        if (downloadInfo != null) {
            try {
                ext = new JSONObject();
                ext.put("download_id", downloadInfo.getId());
                ext.put("app_name", downloadInfo.getName());
                ext.put("status_value", statusCode);
                ext.put("total_bytes", downloadInfo.getTotalBytes());
                ext.put("chunk_count", downloadInfo.getChunkCount());
                ext.put("network_quality", downloadInfo.getNetworkQuality());
                // Error fields need a non-empty message; an exception whose message is null or
                // empty adds none of them, not even its error code.
                if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    ext.put("message", e.getMessage());
                    ext.put("error_code", e.getErrorCode());
                    ext.put("retry_count", downloadInfo.getRetryCount());
                    String backUrl = downloadInfo.getBackUpUrl();
                    // An empty backup URL on a download that has already used its backup is
                    // recorded as "all backUrl used". An empty backup URL on a download that never
                    // used one is recorded as it stands.
                    if (TextUtils.isEmpty(backUrl) && downloadInfo.isBackUpUrlUsed()) {
                        backUrl = "all backUrl used";
                    }
                    ext.put("cur_bytes", downloadInfo.getCurBytes());
                    ext.put("cur_backup_url", backUrl);
                    ext.put("temp_path", downloadInfo.getTempFilePath());
                }
                // Rate: -1 no quality, 0 unrecognized, 1..4 poor to excellent
                int mes = -1;
                // The match is exact and case-sensitive. For example, "GOOD" gives 3, "good" gives
                // 0, and a null or empty quality leaves the rate at -1.
                String networkQuality = downloadInfo.getNetworkQuality();
                if (!TextUtils.isEmpty(networkQuality)) {
                    if (networkQuality.equals("POOR")) {
                        mes = 1;
                    } else if (networkQuality.equals("MODERATE")) {
                        mes = 2;
                    } else if (networkQuality.equals("GOOD")) {
                        mes = 3;
                    } else if (networkQuality.equals("EXCELLENT")) {
                        mes = 4;
                    } else {
                        mes = 0;
                    }
                }
                com.ss.android.socialbase.downloader.c.a.b("AppDownloadMonitorListener",
                        String.format("onAppStatusLogSend serviceName: %s   rate: %d   ext: %s",
                                "ad_download_with_appdownloader", mes, ext == null ? "" : ext.toString()));
                // The rate is reported as the status value, so a reading of "EXCELLENT" is sent as
                // status 4.
                MonitorReporter.reportStatusRate("ad_download_with_appdownloader", mes, ext);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
