/*
 * Base for the account SDK's background requests: start hands run to a cached thread pool shared
 * by all instances, and results go back through postResult to a handler on the main looper. There
 * ResultCallback delivers each result only if its weakly held callback still exists. The nested
 * ResultParser fills a ResponseData from a passport reply.
 */
package com.evsaria.sdk.account.task;

import android.os.Handler;
import android.os.Looper;

import com.evsaria.sdk.account.api.response.ApiResponse;
import com.evsaria.sdk.account.api.response.ResponseCallback;
import com.evsaria.sdk.account.api.response.UserResponse;
import com.evsaria.sdk.account.entity.AccountInfo;
import com.evsaria.sdk.account.net.ResponseData;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A request that runs once on the account executor; its result is handed to the main thread.
 */
public abstract class AsyncTaskBase {
    /**
     * Static and unbounded: it creates threads as needed and reuses idle ones for every subclass.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Each call submits run again, so calling start twice sends the request twice.
     */
    public void start() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                AsyncTaskBase.this.run();
            }
        });
    }

    public abstract void run();

    protected void postResult(Runnable runnable) {
        MAIN.post(runnable);
    }

    protected <T extends ApiResponse> void notifyResult(WeakReference<? extends ResponseCallback<T>> ref, T response) {
        postResult(new ResultCallback(ref, response));
    }

    protected <T extends ApiResponse> void deliverResult(WeakReference<? extends ResponseCallback<T>> ref, T response) {
        // Same as notifyResult: both post a ResultCallback to the main looper.
        notifyResult(ref, response);
    }

    /**
     * Reads the passport's account replies into a ResponseData.
     */
    public static class ResultParser {
        public static UserResponse createResponse(ResponseData data, boolean success, int code) {
            return new UserResponse(success, code);
        }

        /**
         * optString gives "" when description is absent; a null data object leaves extras
         * unchanged.
         */
        public static void readError(ResponseData result, JSONObject data) {
            if (data != null) {
                result.extras.putString("description", data.optString("description"));
            }
        }

        public static void readData(JSONObject json, JSONObject data, ResponseData result) throws Exception {
            result.userInfo = AccountInfo.fromJson(data);
            // Both tokens take the same session_key value; if fromJson throws above, neither field
            // is set.
            result.serverToken = data.optString("session_key");
            result.token = data.optString("session_key");
        }
    }
}
