/*
 * Uploads a file in two steps: a background task fetches an auth response from the API host, and
 * the main-thread handler then builds upload parameters and hands them to an UploadService found
 * by key. One shared instance, made lazily with double-checked locking, holds the file path,
 * service key and listener of the latest call. handleMsg reads those fields when the message
 * arrives. A failed fetch reaches the listener as onFailure(-1, "").
 */
package com.evsaria.android.module.profile;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.ss.android.girls.upload.FileUploadParams;
import com.ss.android.girls.upload.UploadListener;
import com.ss.android.girls.upload.UploadParams;
import com.ss.android.girls.upload.UploadService;
import com.ss.android.socialbase.basenetwork.HttpClient;
import com.evsaria.android.utils.TaskExecutor;
import com.evsaria.android.utils.url.ApiUrls;
import com.evsaria.common.utility.collection.WeakHandler;
import com.evsaria.ies.servicemanager.ServiceLocator;

import org.json.JSONObject;

public class AuthUploader implements WeakHandler.IHandler {
    /**
     * volatile so that, with the double-checked lock in getInstance, other threads see a fully
     * built instance.
     */
    private static volatile AuthUploader instance;
    public static String publishType = "publish";
    private static String authUrl = ApiUrls.apiHost + "bds/openapi/get_auth/";
    private String filePath;

    private String serviceKey;
    private UploadListener uploadCallback;
    private WeakHandler handler;

    private AuthUploader() {
        // Bound to the main looper, so handleMsg runs on the UI thread even though the auth
        // request runs on a worker thread.
        handler = new WeakHandler(Looper.getMainLooper(), this);
    }

    public static AuthUploader getInstance() {
        if (instance == null) {
            synchronized (AuthUploader.class) {
                if (instance == null) {
                    instance = new AuthUploader();
                }
            }
        }
        return instance;
    }

    public void upload(String serviceKey, final String filePath, UploadListener uploadCallback) {
        // These fields are shared by all callers, so a second upload started before the first
        // message is handled replaces the values that handleMsg will use.
        this.serviceKey = serviceKey;
        this.uploadCallback = uploadCallback;
        this.filePath = filePath;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String auth = HttpClient.request(authUrl).execute();
                    JSONObject jsonObject = new JSONObject(auth);
                    // A non-zero status code or any exception sends a message without a value, so
                    // the callback is told of the failure on those paths.
                    if (jsonObject.optInt("status_code") == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // optString gives an empty string when AuthSha1 is missing, and handleMsg
                        // treats an empty value the same as a failed request.
                        String sha1 = data.optString("AuthSha1");
                        Message msg = handler.obtainMessage();
                        msg.obj = sha1;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendMessage(handler.obtainMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage());
                }
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        String sha1Key = (String) msg.obj;
        if (!TextUtils.isEmpty(sha1Key)) {
            CookieManager cookieManager = CookieManager.getInstance();
            // The cookie string for the API host is read here on the main thread and passed to the
            // params builder together with the file path and the sha1 value.
            String cookies = cookieManager.getCookie(ApiUrls.apiHost);

            UploadParams params = new FileUploadParams.FileUploadParamsBuilder()
                    .setFiles(new String[]{filePath})
                    .setUploadUrl(cookies)
                    .setTempDir(sha1Key)
                    .build();
            UploadService uploadService = ServiceLocator.create(UploadService.class, serviceKey);
            // If no UploadService is registered for serviceKey, nothing is uploaded and the
            // listener is not called at all.
            if (uploadService != null) {
                uploadService.upload(params, uploadCallback);
            }
        } else if (uploadCallback != null) {
            uploadCallback.onFailure(-1, "");
        }
    }
}
