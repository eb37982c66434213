/*
 * Stand-in for the file downloader's task state: where the file comes from (the URL, then each
 * backup URL in turn), where it goes (savePath/name, written first to a ".tmp" file beside it),
 * and how far it has got.
 */
package com.ss.android.socialbase.downloader.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadInfo {
    private final int id;
    private final String url;
    private final List<String> backUpUrls;
    private final String name;
    private final String savePath;
    private final int retryCount;
    private final List<HttpHeader> extraHeaders = new ArrayList<>();
    /** Index into backUpUrls of the URL in use; -1 while the main URL is in use. */
    private volatile int backUpUrlIndex = -1;
    private volatile long curBytes;
    private volatile long totalBytes = -1;
    private volatile String eTag;

    public DownloadInfo(int id, String url, List<String> backUpUrls, String name, String savePath,
            int retryCount) {
        this.id = id;
        this.url = url;
        this.backUpUrls = backUpUrls == null ? Collections.<String>emptyList()
                : new ArrayList<>(backUpUrls);
        this.name = name;
        this.savePath = savePath;
        this.retryCount = retryCount;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getTargetFilePath() {
        return new File(savePath, name).getAbsolutePath();
    }

    public String getTempFilePath() {
        return getTargetFilePath() + ".tmp";
    }

    /** The URL the next connection goes to: the main one, or the backup now in use. */
    public String getConnectionUrl() {
        int index = backUpUrlIndex;
        return index < 0 ? url : backUpUrls.get(index);
    }

    /** The backup URL in use, or null while the main URL is in use or all backups are spent. */
    public String getBackUpUrl() {
        int index = backUpUrlIndex;
        return index < 0 || index >= backUpUrls.size() ? null : backUpUrls.get(index);
    }

    public boolean isBackUpUrlUsed() {
        return backUpUrlIndex >= 0;
    }

    public boolean hasNextBackUpUrl() {
        return backUpUrlIndex + 1 < backUpUrls.size();
    }

    /** Moves on to the next backup URL; false when none is left. */
    public boolean useNextBackUpUrl() {
        if (!hasNextBackUpUrl()) {
            return false;
        }
        backUpUrlIndex++;
        return true;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public List<HttpHeader> getExtraHeaders() {
        return extraHeaders;
    }

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    /** No limit on the body size: 0. */
    public int getMaxBytes() {
        return 0;
    }

    public long getCurBytes() {
        return curBytes;
    }

    public void setCurBytes(long curBytes) {
        this.curBytes = curBytes;
    }

    /** The file size, or -1 while the server has not told it. */
    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /** One connection per task. */
    public int getChunkCount() {
        return 1;
    }

    /** Not measured: null. */
    public String getNetworkQuality() {
        return null;
    }
}
