/*
 * Adapts the app-log library's NetworkClient contract to the basenetwork HttpClient, and
 * AppLogServiceImpl.init installs it as the default client. GET and both POST variants pass a
 * maxLength of 204800. ReqContext is never read, and headers are read only by the byte-array post.
 * Every failure is rethrown as CommonHttpException, keeping the status code from an HttpException
 * and using 0 for any other exception.
 */
package com.ss.android.essay.module_applog;

import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.socialbase.basenetwork.HttpClient;
import com.ss.android.socialbase.basenetwork.model.HttpException;
import com.evsaria.common.utility.CommonHttpException;
import com.evsaria.common.utility.NetworkClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLogNetworkClient extends NetworkClient {

    @Override
    public String get(String url, Map<String, String> headers, ReqContext reqContext) throws Exception {
        try {
            // A null url returns null without a request, but an empty string still goes to
            // HttpClient.
            return url == null ? null : HttpClient.with(url)
                    .maxLength(204800)
                    .doGet();
        } catch (HttpException e) {
            throw new CommonHttpException(e.getStatusCode(), e.getMessage());
        }
        catch (Exception e) {
            throw new CommonHttpException(0, e.getMessage());
        }
    }


    @Override
    public String post(String url, List<Pair<String, String>> body, Map<String, String> headers,
                       ReqContext reqContext) throws CommonHttpException {
        if (url == null) {
            return null;
        }
        try {
            Map<String, String> params = new HashMap<>();
            // Pairs go into a HashMap, so a repeated key keeps only its last value and the order
            // is lost. A null body throws NullPointerException, which comes back out as
            // CommonHttpException with status 0.
            for (Pair<String, String> param : body) {
                params.put(param.first, param.second);
            }
            return HttpClient.with(url)
                    .maxLength(204800)
                    .params(params)
                    .doPost();
        } catch (HttpException e) {
            throw new CommonHttpException(e.getStatusCode(), e.getMessage());
        }
        catch (Exception e) {
            throw new CommonHttpException(0, e.getMessage());
        }
    }

    @Override
    public String post(String url, byte[] data, Map<String, String> headers, ReqContext reqContext)
            throws CommonHttpException {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // Both values stay empty strings when headers is null. They become null when the map
            // lacks the key.
            String encoding = "", type = "";
            if (headers != null) {
                encoding = headers.get("Content-Encoding");
                type = headers.get("Content-Type");
            }
            return HttpClient.with(url)
                    .maxLength(204800)
                    .body(data)
                    .contentEncoding(encoding)
                    .contentType(type)
                    .doPost();
        } catch (HttpException e) {
            throw new CommonHttpException(e.getStatusCode(), e.getMessage());
        }
        catch (Exception e) {
            throw new CommonHttpException(0, e.getMessage());
        }
    }
}
