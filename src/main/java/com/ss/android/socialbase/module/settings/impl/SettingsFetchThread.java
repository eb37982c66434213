/*
 * Background request for server settings that reports its outcome to a Handler. Message what 0
 * carries a FetchResult holding the response's data.default and data.app objects. Message what 1
 * carries an error code in arg1: 1 means no network, 2 an empty or unsuccessful response, 3 a
 * thrown exception. The URL is built from the static baseUrl in the constructor, so baseUrl must
 * be set before a thread is created.
 */
package com.ss.android.socialbase.module.settings.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.socialbase.basenetwork.HttpClient;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;
import com.evsaria.common.utility.StringUtils;
import com.evsaria.ies.util.thread.ApiThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFetchThread extends ApiThread {
    /**
     * Set by SettingServiceImpl.initialize.
     */
    public static String baseUrl = "";

    private final Context context;
    private final Handler handler;

    /**
     * Static, so each new instance overwrites the URL seen by all instances.
     */
    private static String settingsUrl;

    public SettingsFetchThread(Context context, Handler handler) {
        super(null, Priority.NORMAL);
        this.context = context;
        this.handler = handler;
        // The path is appended directly, so baseUrl must supply any trailing slash.
        settingsUrl = baseUrl + "service/settings/v2/";
    }

    @Override
    public void run() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Message msg = handler.obtainMessage(1);
            msg.arg1 = 1;
            handler.sendMessage(msg);
            return;
        }

        int errCode = 0;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("app", "1");
            params.put("default", "1");

            String rsp = HttpClient.create(settingsUrl)
                    .params(params)
                    .execute();
            // An empty body sets code 2 and leaves obj null, which isSuccess also rejects.
            if (StringUtils.isEmpty(rsp)) {
                errCode = 2;
            }
            // Malformed JSON throws here and is reported as code 3.
            JSONObject obj = StringUtils.isEmpty(rsp) ? null : new JSONObject(rsp);
            // 判断request结果是否有效
            if (!isSuccess(obj)) {
                errCode = 2;
            }
            if (errCode == 0) {
                obj = obj.optJSONObject("data");
                FetchResult result = new FetchResult();
                // If data is absent, obj is null here and the exception is reported as code 3.
                result.defaultSettings = obj.optJSONObject("default");
                result.appSettings = obj.optJSONObject("app");
                Message msg = handler.obtainMessage(0);
                msg.obj = result;
                handler.sendMessage(msg);
            }
        } catch (Throwable t) {
            // Any throwable during the request or parsing becomes code 3.
            errCode = 3;
        }

        if (errCode != 0) {
            Message msg = handler.obtainMessage(1);
            msg.arg1 = errCode;
            handler.sendMessage(msg);
        }
    }

    /**
     * 验证返回的请求信息是否成功
     *
     * @param settings 请求返回的Json
     * @return 成功与否
     * @throws JSONException 抛出异常
     */
    public static boolean isSuccess(JSONObject settings) throws JSONException {
        // Success requires a top-level message field equal to "success"; a null object counts as
        // failure.
        return settings != null && "success".equals(settings.optString("message"));
    }

    /**
     * Either field is null when its section is absent from the response.
     */
    public static class FetchResult {
        public JSONObject defaultSettings;
        public JSONObject appSettings;
    }
}
