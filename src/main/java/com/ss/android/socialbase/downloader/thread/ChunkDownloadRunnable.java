/*
 * Downloads one chunk of a task on a background-priority thread. Each pass of the loop builds the
 * URL and headers, opens a connection through the registered HttpService, checks the response
 * code, then hands the connection to a SegmentDownloader and stops. Any failure arrives as a
 * BaseException, and the RetryHandler either ends the run or lets the loop try again after the
 * connection is released. cancel and pause set volatile flags that run checks between steps, and
 * they forward to the SegmentDownloader once it exists.
 */
package com.ss.android.socialbase.downloader.thread;

import android.annotation.SuppressLint;
import android.os.Process;

import com.ss.android.socialbase.downloader.depend.IDownloadDepend;
import com.ss.android.socialbase.downloader.downloader.DownloaderRegistry;
import com.ss.android.socialbase.downloader.downloader.SegmentDownloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.RetryCheckStatus;
import com.ss.android.socialbase.downloader.impls.IDefaultDownloadDepend;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.network.HttpService;
import com.ss.android.socialbase.downloader.utils.HttpHeaderUtils;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

/**
 * 下载块任务类
 *
 * 构造器有三个参数，分别是：DownloadChunk、DownloadTask和RetryHandler。
 * DownloadChunk表示下载块
 * DownloadTask包含一个DownloadInfo对象
 * RetryHandler是重试处理器，在处理下载异常时起到关键作用
 * 在cancel为false并且pause为false的情况下建立连接并交给SegmentDownloader下载，出现异常时由RetryHandler决定是否重试。
 *
 */
public class ChunkDownloadRunnable implements Runnable {

    private static final String TAG = ChunkDownloadRunnable.class.getSimpleName();
    private final DownloadChunk chunk;
    private final DownloadTask downloadTask;
    private final RetryHandler retryHandler;
    /**
     * Volatile because cancel and pause may write these from another thread while run's loop reads
     * them.
     */
    private volatile boolean cancelled;
    private volatile boolean paused;
    /**
     * Stays null until a connection passes the response check; it is kept across retries, so a
     * later failed attempt may still see the downloader of an earlier one.
     */
    private SegmentDownloader segmentDownloader;
    /**
     * Read from the task once in the constructor; stays null when the task is null.
     */
    private DownloadInfo downloadInfo;

    public ChunkDownloadRunnable(DownloadChunk chunk, DownloadTask downloadTask,
                            RetryHandler retryHandler) {
        this.chunk = chunk;
        this.downloadTask = downloadTask;
        if (downloadTask != null){
            this.downloadInfo = downloadTask.getDownloadInfo();
        }
        this.retryHandler = retryHandler;
    }

    /**
     * 此处为多线程同时下载的核心方法，具体是：
     * 1. 在不出现取消或者停止的情况下创建http链接。
     * 2. 如果已建立连接并创建了segmentDownloader，则在出现异常的时候需要区分处理。
     * 3. 由retryHandler来决定是否再做retry
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void run() {
        //设置当前线程的优先级
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // 该时间戳用于校验下载有效性
        long checkStartTime = chunk.getStartTime();
        // 忽略连接错误标致符
        boolean ignoreConnectException = false;
        // Declared outside the loop so the finally block can release the connection opened by the
        // last attempt.
        HttpConnection firstConnection = null;
        try {
            // Repeats only when a BaseException is judged retryable and checkRetry does not answer
            // RETURN; a successful hand-off breaks out.
            while (!cancelled && !paused) {
                try {
                    IDefaultDownloadDepend downloadDepend = null;
                    IDownloadDepend depend = downloadTask.getDepend();
                    // Only an IDefaultDownloadDepend can add its common parameters to the URL; any
                    // other depend leaves the connection URL as stored.
                    if (depend != null && depend instanceof IDefaultDownloadDepend) {
                        downloadDepend = (IDefaultDownloadDepend) depend;
                    }
                    String connectUrl = downloadInfo.getConnectionUrl();
                    if (downloadDepend != null) {
                        connectUrl = downloadDepend.addCommonParams(connectUrl, false);
                    }
                    // Reset on each attempt, so a failure before the downloader exists is handled
                    // as a connect-stage failure measured with zero download time.
                    ignoreConnectException = false;
                    // Rebuilt on every attempt from the info's current extra headers, eTag and
                    // this chunk.
                    List<HttpHeader> headers =
                        HttpHeaderUtils.buildHeaders(downloadInfo.getExtraHeaders(),
                            downloadInfo.geteTag(), chunk);
                    HttpService httpService = DownloaderRegistry.getHttpService();
                    if (httpService == null){
                        // Thrown inside the try, so this is handled by the same retry logic below.
                        throw new BaseException(1022,
                            new IOException("download can't continue, because httpService not exist"));
                    }
                    try {
                        firstConnection = httpService.connect(downloadInfo.getMaxBytes(), connectUrl,
                             headers);
                    } catch (IOException e) {
                        // SSL handshake failures get a code separate from other IO failures, so
                        // the RetryHandler can tell them apart.
                        if (e instanceof SSLHandshakeException) {
                            throw new BaseException(1011, e);
                        } else {
                            throw new BaseException(1023, e);
                        }
                    }
                    if (firstConnection == null){
                        throw new BaseException(1022,
                            new IOException("download can't continue, firstConnection is null"));
                    }

                    try {
                        int responseCode = firstConnection.getResponseCode();
                        // If a code such as 503 is rejected, the message reads "Http response
                        // error , code is : 503 ".
                        if (!HttpHeaderUtils.isSuccessful(responseCode)) {
                            throw new BaseException(1002,
                                String.format("Http response error , code is : %d ", responseCode));
                        }
                    } catch (IOException e) {
                        if (e instanceof SSLHandshakeException) {
                            throw new BaseException(1011, e);
                        } else {
                            throw new BaseException(1023, e);
                        }
                    }

                    segmentDownloader = new SegmentDownloader(downloadInfo, firstConnection,
                            chunk, this, retryHandler);
                    // From here on, a failure comes from a live downloader, so the catch measures
                    // the time it spent instead of passing 0.
                    ignoreConnectException = true;
                    // A cancel or pause that arrived while segmentDownloader was still null could
                    // not be forwarded; checking again here avoids starting it at all.
                    if (cancelled || paused) {
                        break;
                    }
                    segmentDownloader.start();
                    // Forwards a pause or cancel that came in while start ran; when both flags are
                    // set, pause is the one forwarded.
                    if (paused) {
                        segmentDownloader.pause();
                    } else if (cancelled) {
                        segmentDownloader.cancel();
                    }
                    // One hand-off ends the loop; after start returns normally there is no further
                    // attempt.
                    break;
                } catch (BaseException e) {
                    if (retryHandler.canRetry(e)) {
                        if (!ignoreConnectException) {
                            // Zero download time, because nothing was downloaded in this attempt.
                            RetryCheckStatus status = retryHandler.checkRetry(e, 0);
                            if (status == RetryCheckStatus.RETURN) {
                                return;
                            }
                        } else if (segmentDownloader == null){
                            retryHandler.handleError(e);
                            return;
                        } else {
                            // With a chunk start time of 1000 and a downloader time of 4000, 3000
                            // is passed, in whatever unit the two getters use.
                            long validDownloadTime = segmentDownloader.getDownloadTime() - checkStartTime;
                            RetryCheckStatus status = retryHandler.checkRetry(e, validDownloadTime);
                            if (status == RetryCheckStatus.RETURN) {
                                return;
                            }
                        }
                        // 重试前释放本次连接
                        if (firstConnection != null) {
                            // Released before the next pass assigns a new connection, because
                            // finally releases only the last one.
                            firstConnection.release();
                        }
                    } else {
                        // A non-retryable error is reported once and ends the run.
                        retryHandler.handleError(e);
                        return;
                    }
                }
            }
        } finally {
            // 最终需要释放掉等待网络连接
            if (firstConnection != null) {
                firstConnection.release();
            }
        }
    }

    /**
     * The flag is set before forwarding; if no downloader exists yet, run sees the flag at the
     * loop head or before start.
     */
    public void cancel() {
        cancelled = true;
        if (segmentDownloader != null) {
            segmentDownloader.cancel();
        }
    }

    /**
     * Same order as cancel: the flag stops run from starting a downloader, and forwarding pauses
     * one that is already running.
     */
    public void pause() {
        paused = true;
        if (segmentDownloader != null) {
            segmentDownloader.pause();
        }
    }
}
