/*
 * Uploads either a set of image files or one video file through the ttuploader library and reports
 * the outcome to an UploadListener. upload picks the image or video path by the runtime type of
 * the params and stores the listener in a field. It then builds, configures and starts a fresh
 * uploader whose onNotify callbacks are turned into listener calls. Every listener call is posted
 * to a main-looper Handler and reads the listener field when it runs, so callbacks reach whichever
 * listener was set most recently. init stops and closes any uploaders still held and then reports
 * failure code 3.
 */
package com.ss.android.girls.module.upload;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.girls.upload.FileUploadParams;
import com.ss.android.girls.upload.UploadConfig;
import com.ss.android.girls.upload.UploadListener;
import com.ss.android.girls.upload.UploadParams;
import com.ss.android.girls.upload.UploadService;
import com.ss.android.girls.upload.UploadTaskParams;
import com.ss.ttuploader.TTImageInfo;
import com.ss.ttuploader.TTImageUploader;
import com.ss.ttuploader.TTImageUploaderListener;
import com.ss.ttuploader.TTVideoInfo;
import com.ss.ttuploader.TTVideoUploader;
import com.ss.ttuploader.TTVideoUploaderListener;
import com.ss.ttuploader.UploadEventManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaUploader implements UploadService {

    /**
     * Most recent uploader of each kind, kept in a field so init can stop and close it.
     */
    private TTVideoUploader videoUploader;
    private TTImageUploader imageUploader;
    private UploadListener listener;
    /**
     * Every listener call goes through this handler, so listener methods run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Passed unchanged to each uploader through setUserKey; UploadModule supplies it from
     * UploadConfig.getHeader.
     */
    private String userKey;

    public MediaUploader(String header) {
        this.userKey = header;

    }

    @Override
    public void upload(UploadParams params, UploadListener listener) {
        // Stored before dispatch because the posted runnables read this field later; params of any
        // other type start nothing and fire no callback.
        this.listener = listener;
        if (params instanceof FileUploadParams) {
            uploadImages((FileUploadParams) params);
        } else if (params instanceof UploadTaskParams) {
            uploadVideo((UploadTaskParams) params);
        }
    }

    @Override
    public void init() {
        // Both uploaders may be non-null if an image upload and a video upload have each run, so
        // each is stopped and closed on its own.
        if (imageUploader != null) {
            imageUploader.stop();
            imageUploader.close();
        }

        if (videoUploader != null) {
            videoUploader.stop();
            videoUploader.close();
        }
        // Code 3 is posted even when no uploader was running, as long as an earlier upload set a
        // listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(3, null);
                }
            }
        });
    }


    private void uploadImages(final FileUploadParams params) {

        try {
            // A null files array throws here and the catch reports it as failure 2; an empty array
            // gives fileCount 0 and skips the loop.
            final int fileCount = params.getFiles().length;
            final long fileSizes[] = new long[fileCount];
            for (int i = 0; i < fileCount; i++) {
                String path = params.getFiles()[i];
                File file = new File(path);
                // The first missing file aborts the whole batch with failure code 1 before any
                // uploader is created, so nothing needs closing.
                if (!file.exists()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailure(1, null);
                            }
                        }
                    });
                    return;
                }

                fileSizes[i] = file.length();
            }


            final TTImageUploader uploader = new TTImageUploader();
            // The callbacks close the local reference, so they still close this instance if the
            // field is later replaced by another upload.
            imageUploader = uploader;
            imageUploader.setListener(new TTImageUploaderListener() {

                // Both arrays are indexed by TTImageInfo.mFileIndex; uris is filled by notify
                // state 3, and progress by state 1 with each file's last reported value, which is
                // divided by 100 as a percentage.
                private String[] uris = new String[fileCount];
                private long[] progress = new long[fileCount];

                // Returns null until every file has an uploaded uri
                private String joinUris() {
                    // For example uris {"a","b"} gives "a,b"; with zero files the loop never runs
                    // and an empty string is returned, which state 0 treats as success.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0;i < uris.length;i++) {
                        if (uris[i] == null) {
                            return null;
                        }
                        if (i != uris.length - 1) {
                            builder.append(uris[i] + ",");
                        } else {
                            builder.append(uris[i]);
                        }
                    }
                    return builder.toString();
                }

                @Override
                public void onNotify(int notify_state, long value, TTImageInfo info) {

                    // State 0 ends the batch, 1 updates progress, 2 fails it, 3 records a file's
                    // uri and 4 only forwards the file index; other states are ignored.
                    switch (notify_state) {
                        case 0: {
                            // The uploader is closed before the uris are checked, so a finish with
                            // any file still lacking a uri is reported as failure 2 with the
                            // queued image events as its message.
                            uploader.close();
                            if (joinUris() == null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            JSONArray array = UploadEventManager.instance.popAllImageEvents();
                                            listener.onFailure(2, array.toString());
                                        }
                                    }
                                });
                                return;
                            }
                            // The result has a single key, e.g. {"uris":"a,b"}; a JSONException
                            // only prints and still posts the object as it stands.
                            final JSONObject object = new JSONObject();
                            try {
                                object.put("uris", joinUris());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSuccess(object.toString());
                                    }
                                }
                            });
                            return;
                        }
                        case 1: {
                            // The file's latest value is stored first, then the total is
                            // recomputed over all files.
                            progress[info.mFileIndex] = value;
                            // Overall progress weighted by file size
                            long now = 0;
                            long total = 0;
                            for (int i =0; i < fileSizes.length; i++) {
                                // Each file adds size times percent over 100, truncated when added
                                // to the long. Example: sizes 100 and 300 with progress 50 and 0
                                // give now 50 and total 400, so 12 is reported.
                                double current = fileSizes[i] * progress[i] / 100.0;
                                now += current;
                                total += fileSizes[i];
                            }
                            final long finalNow = now;
                            final long finalTotal = total;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        // If every file is empty, total is 0 and the double
                                        // division gives NaN, which the int cast turns into 0.
                                        listener.onProgress((int)(finalNow * 100.0 / finalTotal));
                                    }
                                }
                            });
                            return;
                        }
                        case 4: {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onStatusChange(info.mFileIndex);
                                    }
                                }
                            });

                            return;
                        }
                        case 2: {
                            //failed
                            uploader.close();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        JSONArray array = UploadEventManager.instance.popAllImageEvents();
                                        listener.onFailure(2, array.toString());
                                    }
                                }
                            });
                            return;
                        }
                        case 3: {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onRetry(info.mFileIndex);
                                    }
                                }
                            });

                            // The uri is stored at once on the notifying thread, while onRetry
                            // reaches the listener later through the handler; state 0 relies on
                            // these stored uris.
                            uris[info.mFileIndex] = info.mImageUri;
                            return;
                        }
                    }
                }
            });
            imageUploader.setFileUploadDomain(UploadConfig.getFileUploadDomain());
            imageUploader.setFileRetryCount(params.getFileRetryCount());
            imageUploader.setSocketNum(params.getSocketNum());
            imageUploader.setSliceTimeout(params.getSliceTimeout());
            imageUploader.setUploadCookie(params.getUploadUrl());
            imageUploader.setUserKey(userKey);
            imageUploader.setMaxFailTime(params.getMaxFailTime());
            imageUploader.setSliceSize(params.getSliceSize());
            imageUploader.setSliceReTryCount(params.getSliceRetryCount());
            imageUploader.setFilePath(fileCount, params.getFiles());
            imageUploader.setImageUploadDomain(UploadConfig.getImageUploadDomain());
            imageUploader.setAuthorization(params.getTempDir());
            imageUploader.start();
        } catch (Exception ex) {
            // Any exception while checking files, building, configuring or starting the uploader
            // becomes failure code 2 carrying the exception message.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure(2, ex.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Single-file counterpart of uploadImages: the path comes from params.getLabel, and no file
     * sizes are needed because the uploader's progress value is forwarded as is.
     */
    public void uploadVideo(final UploadTaskParams params) {
        try {
            String path = params.getLabel();
            File file = new File(path);
            // A missing file is reported as code 1 before any uploader is created.
            if (!file.exists()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailure(1, null);
                        }
                    }
                });
                return;
            }
            final TTVideoUploader uploader = new TTVideoUploader();
            videoUploader = uploader;
            videoUploader.setListener(new TTVideoUploaderListener() {
                @Override
                public void onNotify(int notify_state, long value, final TTVideoInfo info) {

                    switch (notify_state) {
                        // On success the uploader is closed and the listener gets a JSON object
                        // with vid, image_cover_uri and image_cover_url taken from the
                        // TTVideoInfo.
                        case 0: {
                            uploader.close();
                            final JSONObject json = new JSONObject();
                            try {
                                json.put("vid", info.mVideoId);
                                json.put("image_cover_uri", info.mCoverUri);
                                json.put("image_cover_url", info.mCoverUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSuccess(json.toString());
                                    }
                                }
                            });
                            return;
                        }
                        case 1: {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        // The long value is narrowed straight to int, with no
                                        // weighting across files.
                                        listener.onProgress((int)value);
                                    }
                                }
                            });
                            return;
                        }
                        case 2: {
                            //failed
                            uploader.close();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        // The failure message uses popAllEvents here, where the
                                        // image path uses popAllImageEvents.
                                        JSONArray array = UploadEventManager.instance.popAllEvents();
                                        listener.onFailure(2, array.toString());
                                    }
                                }
                            });
                            return;
                        }

                    }
                }

                // Log output from the video uploader is discarded.
                @Override
                public void onLog(int level, int type, String log) {
                }
            });
            videoUploader.setFileUploadDomain(UploadConfig.getFileUploadDomain());
            videoUploader.setFileRetryCount(params.getFileRetryCount());
            videoUploader.setSocketNum(params.getSocketNum());
            videoUploader.setSliceTimeout(params.getSliceTimeout());
            videoUploader.setUploadCookie(params.getUploadUrl());
            videoUploader.setUserKey(userKey);
            videoUploader.setMaxFailTime(params.getMaxFailTime());
            videoUploader.setSliceSize(params.getSliceSize());
            videoUploader.setSliceReTryCount(params.getSliceRetryCount());
            // The same label used for the existence check is the path handed to the uploader.
            videoUploader.setPathName(params.getLabel());
            videoUploader.setVideoUploadDomain(UploadConfig.getVideoUploadDomain());
            videoUploader.setAuthorization(params.getTempDir());
            videoUploader.setPoster(params.getRatio());

            videoUploader.start();

        } catch (Exception ex) {
            // Here the exception is also printed before failure code 2 is posted.
            ex.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure(2, ex.getMessage());
                    }
                }
            });
        }
    }
}
