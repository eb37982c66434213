/*
 * Stand-in for the file downloader's task builder: Downloader.with(context) gives one; url, name,
 * savePath, backup URLs, retry count (per URL, default 0) and a listener called on the main
 * thread; download() starts it and returns its id.
 */
package com.ss.android.socialbase.downloader.model;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.depend.IDownloadDepend;
import com.ss.android.socialbase.downloader.downloader.Downloader;

import java.util.List;

public class DownloadTask {
    private final Context context;
    private String url;
    private String name;
    private String savePath;
    private List<String> backUpUrls;
    private int retryCount;
    private AbsDownloadListener mainThreadListener;
    private DownloadInfo downloadInfo;

    public DownloadTask(Context context) {
        this.context = context;
    }

    public DownloadTask url(String url) {
        this.url = url;
        return this;
    }

    public DownloadTask name(String name) {
        this.name = name;
        return this;
    }

    public DownloadTask savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadTask backUpUrls(List<String> backUpUrls) {
        this.backUpUrls = backUpUrls;
        return this;
    }

    public DownloadTask retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public DownloadTask mainThreadListener(AbsDownloadListener listener) {
        this.mainThreadListener = listener;
        return this;
    }

    public int download() {
        return Downloader.getInstance(context).download(this);
    }

    public void setDownloadInfo(int id) {
        downloadInfo = new DownloadInfo(id, url, backUpUrls, name, savePath, retryCount);
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public AbsDownloadListener getMainThreadListener() {
        return mainThreadListener;
    }

    /** No host hooks are set on a task. */
    public IDownloadDepend getDepend() {
        return null;
    }
}
