/*
 * Callbacks that an upload reports through: progress, retry count, status, the success response,
 * or a failure code and message.
 */
package com.ss.android.girls.upload;

public interface UploadListener {
    void onProgress(int progress);

    void onFailure(int errorCode, String message);

    void onRetry(int time);

    void onStatusChange(int status);

    void onSuccess(String response);
}
