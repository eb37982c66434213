/*
 * Fetches video info JSON from an API URL through a NetClient, parses it into a VideoModel and
 * picks a playback URL for a requested resolution, falling back to the other resolutions when that
 * one has none. From the chosen entry it records preload size, video id, width, height and file
 * hash, plus a bit mask of the resolutions that have URLs. mState is true while a fetch is pending
 * and is cleared on success, failure, exhausted retry or bad input, and getFetchState exposes it
 * for polling. The shared NetClient and net source are static and swapped under one write lock.
 */
package com.ss.ttpreloader.preloader;

import android.util.Log;

import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.error.EngineError;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.net.DefaultNetClient;
import com.ss.ttvideoengine.net.NetClient;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

/*
   PreloadFetcher
   负责fetchinfo
 */

public class PreloadInfoFetcher {
    private static final String KEY_CODE = "code";
    /**
     * Allows one retry after the first failure, so each fetchInfo call makes at most two requests.
     */
    private static final int MAX_RETRY_COUNT = 1;

    public static volatile NetClient mNetClient = null;
    public static volatile TTPreloadNetSource mNetSource = null;
    /**
     * Guards the two static references below, and the setters and the constructor all take its
     * write lock.
     */
    private static ReentrantReadWriteLock mReadWritedLock = new ReentrantReadWriteLock();

    public static void setNetworkClient(NetClient client) {
        // 对ref加锁
        mReadWritedLock.writeLock().lock();
        try {
            mNetClient = client;
        } finally {
            mReadWritedLock.writeLock().unlock();
        }
    }

    public static void setNetSOurce(TTPreloadNetSource source) {
        // 对ref加锁
        mReadWritedLock.writeLock().lock();
        try {
            mNetSource = source;
        } finally {
            mReadWritedLock.writeLock().unlock();
        }
    }

    private String mApiString;
    private NetClient mNetworkSession;
    /**
     * Set by cancelFetch and checked under the same monitor by both completion paths, so results
     * that arrive after a cancel are dropped.
     */
    private boolean mCancelled = false;
    private int mRetryIndex = 0;
    private Resolution mResolution = null;
    private String mVideoid = null;
    private String mFetchUrl = null;
    public String mFileHash = null;
    private int mPreloadSize = 0;
    private long mSupportedResolutionMask = 0;
    public int mVWidth = 0;
    public int mVHeight = 0;

    /**
     * True from construction until the fetch ends for any reason, and never set back to true.
     */
    private AtomicBoolean mState = new AtomicBoolean(true);

    PreloadInfoFetcher()
    {
        mReadWritedLock.writeLock().lock();
        try {
            if(mNetSource != null) {
                mNetworkSession = mNetSource.getNetClient();
            }
        } finally {
            mReadWritedLock.writeLock().unlock();
        }

        // Falls back to DefaultNetClient when no source is set or the source returns null.
        if (mNetworkSession == null) {
            mNetworkSession = new DefaultNetClient();
        }

        mPreloadSize = 0;
        mState.set(true);
    }

    public boolean getFetchState() {
        // compareAndSet(false, false) succeeds only when the state is already false, so this
        // returns true while a fetch is pending and false once it has ended.
        return !mState.compareAndSet(false, false);
    }

    public String getVideoUrl() {
        return mFetchUrl;
    }

    public int getPreloadSize() {
        return mPreloadSize;
    }

    public String getVideoId() {
        return mVideoid;
    }

    public String getFileHash() { return mFileHash; }

    public long getSupportedResMask() {
        return mSupportedResolutionMask;
    }

    public int getWidth() { return mVWidth; }

    public int getHeight() { return mVHeight; }

    /**
     * Maps Standard, High and SuperHigh to 0, 1 and 2, the same codes startFetch accepts;
     * mResolution must already be set, since switching on a null enum throws NullPointerException.
     */
    public int getResolution() {
        int ret = -1;
        switch (mResolution){
            case Standard:
                ret = 0;
                break;
            case High:
                ret = 1;
                break;
            case SuperHigh:
                ret = 2;
                break;
        }
        return ret;
    }

    public void startFetch(String info, int resolution)
    {
        // A null info string or a resolution code outside 0 to 2 ends the fetch at once without
        // making any request.
        if(info == null){
            mState.set(false);
        }else{
            switch (resolution) {
                case 0:
                    mResolution = Resolution.Standard;
                    break;
                case 1:
                    mResolution = Resolution.High;
                    break;
                case 2:
                    mResolution = Resolution.SuperHigh;
                    break;
                default:
                    mState.set(false);
                    return;
            }
            mApiString = info;
            fetchInfo(mApiString);
        }
    }

    public void fetchInfo(String api) {
        mApiString = api;
        // Resets the retry counter so that every call gets a fresh retry budget.
        mRetryIndex = 0;
        _fetchInfoInternal();
    }

    private void _fetchInfoInternal() {
        mNetworkSession.startTask(mApiString, new NetClient.CompletionListener() {
            @Override
            public void onCompletion(JSONObject result, EngineError error) {
                // A null body and any transport error are both treated as failure and go through
                // the retry path.
                if (result == null || error != null) {
                    _retryIfNeeded(error);
                } else {
                    _getInfoSuccess(result);
                }
            }
        });
    }

    private void _getInfoSuccess(JSONObject result) {
        synchronized (this) {
            if (mCancelled) {
                return;
            }

            VideoModel videoModel;
            videoModel = new VideoModel();
            videoModel.extractFields(result);
            // A nonzero code ends the fetch in both branches without setting a URL; the branches
            // differ only in whether the video reference reports a status other than 10.
            if (result.optInt(KEY_CODE) != 0) {
                if (videoModel.videoRef != null && videoModel.videoRef.status != 10) {
                    // online error
                    mState.set(false);
                } else {
                    // fetcher userInfo fail
                    EngineError error = new EngineError("kTTVideoErrorDomainFetchingInfo", -9998, result.toString());
                    mState.set(false);
                }
            } else {
                // 获取视频信息成功
                _processVideoModel(videoModel);
            }
        }
    }

    private void _retryIfNeeded(EngineError error) {
        synchronized (this) {
            if (mCancelled) {
                return;
            }

            if (error != null) {
                error = new EngineError("kTTVideoErrorDomainFetchingInfo", -9994, error.description);
            } else {
                error = new EngineError("kTTVideoErrorDomainFetchingInfo", -9994);
            }

            // With MAX_RETRY_COUNT at 1, the first failure reissues the same request and the
            // second failure ends the fetch.
            if (mRetryIndex < MAX_RETRY_COUNT) {
                mRetryIndex++;
                _fetchInfoInternal();
            } else {
                mState.set(false);
            }
        }
    }

    public void cancelFetch() {
        synchronized (this) {
            // Only the first call cancels the session, and later calls do nothing.
            if (!mCancelled) {
                mCancelled = true;
                mNetworkSession.cancel();
            }
        }
    }

    public void release() {
        Log.i("PreloadInfoFetcher", "fetcher release success");
        // Fetching or cancelling after this dereferences a null session and throws
        // NullPointerException.
        mNetworkSession = null;
    }

    public void _processVideoModel(VideoModel videoModel) {
        if (videoModel != null) {
            String[] urls = videoModel.getVideoURLs(mResolution);

            Resolution[] resolutions = {Resolution.Standard, Resolution.High, Resolution.SuperHigh};

            VideoInfo preloadData = videoModel.videoRef.getVideoInfo(mResolution.toString());

            int index = mResolution.getIndex();
            // Runs only when the requested resolution has no URLs. It starts one step below the
            // requested position and moves by 2 modulo 3, so for an index of 2 it tries position
            // 1, then 0, and stops on returning to 2.
            int i = (index + 2) % resolutions.length;
            // videoModel获取不到的时候，轮询一圈到原index
            while (i != index && (urls == null || urls.length == 0)) {
                Resolution tmp = resolutions[i];
                urls = videoModel.getVideoURLs(tmp);
                preloadData = videoModel.videoRef.getVideoInfo(tmp.toString());

                if (urls == null || urls.length == 0) {
                    i = (i + 2) % resolutions.length;
                }else {
                    mResolution = tmp;
                    mPreloadSize = preloadData.preloadSize;
                    mVideoid = videoModel.videoRef.videoId;
                    mFetchUrl = urls[0];
                    break;
                }
            }

            // Fields are filled from whichever info the loop ended on; if no resolution had URLs,
            // that is the last one tried and mFetchUrl becomes null.
            if (preloadData != null) {
                mPreloadSize = preloadData.preloadSize;
                mVideoid = videoModel.videoRef.videoId;
                mVWidth = preloadData.width;
                mVHeight = preloadData.height;

                mFetchUrl = (urls != null && urls.length > 0) ? urls[0] : null;
                mFileHash = preloadData.fileHash;
            }

            Log.i("PreloadInfoFetcher", "fetcher success");
            mSupportedResolutionMask = getSupportedResolutions(videoModel);
            // The fetch counts as finished whether or not a URL was found.
            mState.set(false);
        } else {
            mState.set(false);
        }
    }

    /**
     * Sets one bit for each of the three resolutions whose URL list is non-empty, and a null list
     * leaves the bit clear just as an empty one does.
     */
    private long getSupportedResolutions(VideoModel videoModel) {
        int i = 0;
        long ret = 0;
        Resolution[] resolutions = {Resolution.Standard, Resolution.High, Resolution.SuperHigh};
        while (i < 3) {
            Resolution resolution = resolutions[i];
            String[] resolUrls = videoModel.getVideoURLs(resolution);
            if (resolUrls != null) {
                if(resolUrls.length != 0){
                    ret = computeResolutionMask(ret, i);
                }
            }
            i++;
        }
        return ret;
    }

    public long computeResolutionMask(long mask, int index) {
        switch (index) {
            case 0:
                // Position 0 maps to bit value 2, position 1 to 4 and position 2 to 8, so bit
                // value 1 is never set; Standard and SuperHigh together give 2 | 8 = 10. Any other
                // index returns the mask unchanged.
                mask |= 2;
            break;
            case 1:
                mask |= 4;
            break;
            case 2:
                mask |= 8;
            break;
        }
        return mask;
    }
}
