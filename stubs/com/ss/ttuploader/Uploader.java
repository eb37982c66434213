/*
 * Stand-in for the uploader SDK's common part: the settings both uploaders take, and the sending
 * of one file as a multipart POST to https://<domain>/<path> (every *.example host goes to the
 * stand-in server, com.ss.ttnet.HostConfig) with the Authorization token, the cookie and the user
 * key, retrying up to the file retry count. Runs on a thread of its own; stop() cancels it.
 */
package com.ss.ttuploader;

import com.ss.ttnet.HostConfig;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

abstract class Uploader {
    String fileUploadDomain;
    String cookie;
    String userKey;
    String authorization;
    int fileRetryCount;
    int socketNum;
    int sliceTimeout = 15;
    int maxFailTime;
    int sliceSize;
    int sliceRetryCount;
    private volatile boolean stopped;
    private volatile Call call;
    private Thread thread;

    public void setFileUploadDomain(String domain) {
        fileUploadDomain = domain;
    }

    public void setFileRetryCount(int count) {
        fileRetryCount = count;
    }

    public void setSocketNum(int num) {
        socketNum = num;
    }

    public void setSliceTimeout(int seconds) {
        sliceTimeout = seconds;
    }

    public void setUploadCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setMaxFailTime(int seconds) {
        maxFailTime = seconds;
    }

    public void setSliceSize(int size) {
        sliceSize = size;
    }

    public void setSliceReTryCount(int count) {
        sliceRetryCount = count;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public synchronized void start() {
        stopped = false;
        thread = new Thread(this::run, "ttuploader");
        thread.start();
    }

    public void stop() {
        stopped = true;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    public void close() {
        stopped = true;
    }

    boolean stopped() {
        return stopped;
    }

    abstract void run();

    /**
     * Sends the file and answers the "data" object of the server's reply; throws once every try
     * failed (or when stopped).
     */
    JSONObject send(String domain, String path, File file) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(Math.max(1, sliceTimeout), TimeUnit.SECONDS).build();
        String base = domain.contains("://") ? domain : "https://" + domain;
        String url = HostConfig.resolve(base.replaceAll("/+$", "") + "/" + path);
        IOException last = null;
        for (int attempt = 0; attempt <= fileRetryCount && !stopped; attempt++) {
            Request.Builder request = new Request.Builder().url(url)
                    .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("file", file.getName(),
                                    RequestBody.create(MediaType.parse("application/octet-stream"), file))
                            .build());
            if (authorization != null) {
                request.header("Authorization", authorization);
            }
            if (cookie != null) {
                request.header("Cookie", cookie);
            }
            if (userKey != null) {
                request.header("X-Upload-User-Key", userKey);
            }
            call = client.newCall(request.build());
            try (Response response = call.execute()) {
                JSONObject json = new JSONObject(response.body().string());
                if (json.optInt("status_code", -1) == 0) {
                    return json.optJSONObject("data");
                }
                last = new IOException(json.optString("prompt", json.optString("message", "refused")));
            } catch (IOException e) {
                last = e;
            } catch (Exception e) {
                last = new IOException(e);
            }
        }
        throw last != null ? last : new IOException("stopped");
    }
}
