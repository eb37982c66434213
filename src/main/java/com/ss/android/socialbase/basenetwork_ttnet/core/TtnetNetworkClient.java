/*
 * Implements GET, POST and streaming download through the IExtendNetworkApi service, created once
 * per URL root and cached by weak reference. Each URL is split by UrlUtils.parseUrl into a root,
 * which picks the service, and a path plus a query map; caller headers and any custom timeouts are
 * converted before the call. A successful text response goes to NetworkUtils.syncServerTime and
 * then to reportResponseStatus, which passes JSON fields to config. A failed one becomes an
 * HttpException carrying the status and the Reason-Phrase header. POST bodies may be gzip- or
 * deflate-compressed, or built as multipart.
 */
package com.ss.android.socialbase.basenetwork_ttnet.core;

import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.socialbase.basenetwork.NetworkRequest;
import com.ss.android.socialbase.basenetwork.base.StableCall;
import com.ss.android.socialbase.basenetwork.client.NetworkClient;
import com.ss.android.socialbase.basenetwork.client.StreamResponse;
import com.ss.android.socialbase.basenetwork.model.HeaderList;
import com.ss.android.socialbase.basenetwork.model.HttpException;
import com.ss.android.socialbase.basenetwork.model.MultipartBody;
import com.ss.android.socialbase.basenetwork.model.NameValuePair;
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils;
import com.ss.android.socialbase.basenetwork_ttnet.adapter.NetworkAdapter;
import com.ss.ttnet.utils.RetrofitUtils;
import com.evsaria.frameworks.baselib.network.http.util.UrlUtils;
import com.evsaria.retrofit2.a.b;
import com.evsaria.retrofit2.b_2;
import com.evsaria.retrofit2.d.c;
import com.evsaria.retrofit2.d.f;
import com.evsaria.retrofit2.d.g;
import com.evsaria.retrofit2.d.h;
import com.evsaria.retrofit2.q;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * 网络请求框架实现
 */
public class TtnetNetworkClient implements NetworkClient {

    // 日志 Tag
    private static final String TAG = TtnetNetworkClient.class.getSimpleName();

    // 用户代理后缀
    protected final String userAgentSuffix = " ttnet/1.7.2";
    // 配置信息
    private NetworkAdapter config;
    // 接口地址缓存
    private HashMap<String, WeakReference<IExtendNetworkApi>> apiCache = new HashMap<>();

    /**
     * 构造函数
     *
     * @param config 配置信息
     */
    public TtnetNetworkClient(NetworkAdapter config) {
        // The config may be null; only reportResponseStatus reads it, and it then returns without
        // reporting.
        this.config = config;
    }

    /**
     * 根据 URL 获取接口实例
     *
     * @param urlRoot 网络请求根路径
     * @return 接口实例
     */
    protected IExtendNetworkApi getApi(String urlRoot) {
        IExtendNetworkApi api = null;

        if (!TextUtils.isEmpty(urlRoot)) {
            WeakReference<IExtendNetworkApi> wknApi = apiCache.get(urlRoot);

            // A missing entry and a cleared weak reference both rebuild the service, so a cached
            // service survives only while something else still references it.
            if (wknApi == null || wknApi.get() == null) {
                // Built from urlRoot with both other arguments null, then stored under the same
                // root.
                api = RetrofitUtils.a(urlRoot, null, null).a(IExtendNetworkApi.class);
                apiCache.put(urlRoot, new WeakReference<>(api));
            } else {
                api = wknApi.get();
            }
        }

        return api;
    }

    /**
     * 从响应头信息中查找指定的项
     *
     * @param headers 响应头列表
     * @param keyName 待查找项键名
     * @return 待查找项值
     */
    protected String findHeaderValue(List<b> headers, String keyName) {
        // Names compare case-insensitively and the first match wins; null headers, an empty key or
        // no match give null.
        if (headers != null && !TextUtils.isEmpty(keyName)) {
            for (b header : headers) {
                if (keyName.equalsIgnoreCase(header.a())) {
                    return header.b();
                }
            }
        }

        return null;
    }

    /**
     * 构建经过定制的超时设置
     *
     * @param request 网络请求
     * @return 超时设置
     */
    private com.ss.ttnet.c.d buildTimeoutConfig(NetworkRequest request) {
        com.ss.ttnet.c.d timeout = null;

        // An object is built only if at least one timeout is positive, and then all three are
        // copied as-is: connect 5000, read 0, write 0 gives read and write left at 0. If all three
        // are zero or below, null is passed on.
        if (request != null && (request.getConnectTimeout() > 0 || request.getReadTimeout() > 0 || request.getWriteTimeout() > 0)) {
            timeout = new com.ss.ttnet.c.d();
            timeout.k = request.getConnectTimeout();
            timeout.l = request.getReadTimeout();
            timeout.m = request.getWriteTimeout();
        }

        return timeout;
    }

    @Override
    public String executeGet(NetworkRequest request) throws Exception {
        if (request == null) {
            return null;
        }

        String url = request.getUrl();

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        List<b> headers = new ArrayList<b>();
        String result = null;

        try {
            // 拼装必需的请求头
            if (request.getHeaders() != null) {
                for (NameValuePair header : request.getHeaders()) {
                    String name = header.getName();
                    String value = header.getValue();

                    // Headers with a null or empty name are dropped; a null value is kept.
                    if ((name != null) && (name.length() > 0)) {
                        headers.add(new b(name, value));
                    }
                }
            }

            com.ss.ttnet.c.d timeoutConfig = buildTimeoutConfig(request);

            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            // parseUrl receives the empty params map, which is then passed to doGet beside the
            // returned path; the returned root selects the service.
            Pair<String, String> urlRootAndUriPair = UrlUtils.parseUrl(url, params);
            String urlRoot = urlRootAndUriPair.first;
            String uri = urlRootAndUriPair.second;

            IExtendNetworkApi api = getApi(urlRoot);

            // When getApi returns null for an empty root, no request is made and null is returned
            // without an error.
            if (api != null) {
                b_2<String> call = api.doGet(request.shouldEncrypt(), request.getProtocolVersion(), uri, params, headers, timeoutConfig);
                q<String> response = call.a();
                HeaderList respHeaders = request.getResponseHeaders();

                // Only these five header names, matched case-insensitively, are copied back, and
                // only into a list the caller supplied. The copy happens before the status check,
                // so the caller gets them even when an HttpException follows.
                if (respHeaders != null) {
                    for (b header : response.c()) {
                        String name = header.a();

                        if ("ETag".equalsIgnoreCase(name)
                                || "Last-Modified".equalsIgnoreCase(name)
                                || "Cache-Control".equalsIgnoreCase(name)
                                || "X-SS-SIGN".equalsIgnoreCase(name)
                                || "X-TT-LOGID".equalsIgnoreCase(name)) {
                            String value = header.b();
                            respHeaders.add(new NameValuePair(name, value));
                        }
                    }
                }

                if (response.d()) {
                    result = response.e();
                    NetworkUtils.syncServerTime(result);
                    reportResponseStatus(request, result);

                } else {
                    int status = response.b();
                    String reason = findHeaderValue(response.c(), "Reason-Phrase");
                    throw new HttpException(status, reason);
                }
            }
        } catch (Exception e) {
            throw e;
        }

        return result;
    }

    /**
     * 通知接口返回状态
     *
     * @param request 请求对象
     * @param result  返回包内容
     */
    private void reportResponseStatus(NetworkRequest request, String result) {
        // Runs after every successful GET or POST: the body is parsed as JSON, and status_code,
        // message and time go to config.onNetworkError. Missing keys default to 0, "" and 0. A
        // body that is not a JSON object is caught and printed, so reporting never fails the
        // request.
        if (config == null || request == null || TextUtils.isEmpty(result)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject != null) {
                int code = 0;
                String message = "";
                long timeStamp = 0;
                // opt only tests for presence; a present but non-numeric status_code makes getInt
                // throw, and the catch below then skips the report.
                if (jsonObject.opt("status_code") != null) {
                    code = jsonObject.getInt("status_code");
                }
                if (jsonObject.opt("message") != null) {
                    message = jsonObject.getString("message");
                }
                if (jsonObject.opt("time") != null) {
                    timeStamp = jsonObject.getLong("time");
                }

                config.onNetworkError(request, timeStamp, code, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String executePost(NetworkRequest request) throws Exception {
        if (request == null) {
            return null;
        }

        String result = null;
        String url = request.getUrl();

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // As in executeGet, headers with a null or empty name are dropped.
        List<b> headers = new ArrayList<b>();

        if (request.getHeaders() != null) {
            for (NameValuePair header : request.getHeaders()) {
                String name = header.getName();
                String value = header.getValue();

                if ((name != null) && (name.length() > 0)) {
                    headers.add(new b(name, value));
                }
            }
        }

        com.ss.ttnet.c.d timeoutConfig = buildTimeoutConfig(request);
        byte[] bodyContent = request.getBody();
        g body = null;

        // Compression and the content headers apply only to a raw body; without one, neither
        // Content-Encoding nor Content-Type is added here.
        if (bodyContent != null) {
            int size = bodyContent.length;
            String contentEncoding = request.getContentEncoding();

            // GZIP compresses whatever the size. A Throwable while writing returns null without
            // sending. The stream is closed before toByteArray so the gzip trailer is included in
            // the output.
            if (NetworkUtils.CompressType.GZIP == request.getCompressType()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(8092);
                GZIPOutputStream gzos = new GZIPOutputStream(bos);

                try {
                    gzos.write(bodyContent);
                } catch (Throwable t) {
                    return result;
                } finally {
                    gzos.close();
                }

                bodyContent = bos.toByteArray();
                contentEncoding = "gzip";

            } else if (NetworkUtils.CompressType.DEFLATER == request.getCompressType() && size > 128) {
                byte[] buffer = new byte[8092];
                ByteArrayOutputStream bos = new ByteArrayOutputStream(8092);
                Deflater deflater = new Deflater();
                deflater.setInput(bodyContent);
                deflater.finish();

                // Output is drained in buffer-sized chunks until the deflater reports finished;
                // end() then frees its native memory.
                while (!deflater.finished()) {
                    int byteCount = deflater.deflate(buffer);
                    bos.write(buffer, 0, byteCount);
                }

                deflater.end();
                contentEncoding = "deflate";
                bodyContent = bos.toByteArray();
            }

            // Carries the encoding of the compression just applied, or the caller's own value when
            // none ran.
            if (!TextUtils.isEmpty(contentEncoding)) {
                headers.add(new b("Content-Encoding", contentEncoding));
            }

            if (!TextUtils.isEmpty(request.getContentType())) {
                headers.add(new b("Content-Type", request.getContentType()));
            }

            body = new com.evsaria.retrofit2.d.d(request.getContentType(), bodyContent);
        }

        Map<String, String> params = null;

        // A multipart body replaces any raw body built above, and request params become text parts
        // rather than form fields. Params stays null, so postRequest takes the postBody branch.
        if (request.getMultipartBody() != null) {
            params = null;
            c multipartBody = new c();
            Map<String, String> formDataParams = request.getParams();

            if (formDataParams != null && formDataParams.size() > 0) {
                for (String key : formDataParams.keySet()) {
                    String value = formDataParams.get(key);

                    // A pair is skipped only when both key and value are empty; an empty key with
                    // a value is still added.
                    if (TextUtils.isEmpty(key) && TextUtils.isEmpty(value)) {
                        continue;
                    }

                    multipartBody.a(key, new h(value));
                }
            }

            for (MultipartBody.Part part : request.getMultipartBody().getParts()) {
                if (part != null) {
                    // Each part becomes a text, byte or file body by its runtime type; null parts
                    // and other types are skipped, and byte and file parts get no content type.
                    if (part instanceof MultipartBody.StringPart) {
                        h stringBody = new h((String) part.getValue());
                        multipartBody.a(part.getName(), stringBody);

                    } else if (part instanceof MultipartBody.BytePart) {
                        MultipartBody.BytePart bytePart = (MultipartBody.BytePart) part;

                        com.evsaria.retrofit2.d.d bytesBody = new com.evsaria.retrofit2.d.d(null, (byte[]) bytePart.getValue());
                        multipartBody.a(bytePart.getName(), bytesBody);

                    } else if (part instanceof MultipartBody.FilePart) {
                        File file = (File) part.getValue();
                        com.evsaria.retrofit2.d.e fileBody = new com.evsaria.retrofit2.d.e(null, file);
                        multipartBody.a(part.getName(), fileBody);
                    }
                }
            }

            body = multipartBody;
        } else {
            params = request.getParams();
        }

        result = postRequest(request, request.shouldEncrypt(), request.getProtocolVersion(), url, params, body, headers, request.getStableCalls(), timeoutConfig);
        return result;
    }

    /**
     * 发起 POST 请求：有请求体时走 postBody，否则走表单 doPost
     */
    private String postRequest(NetworkRequest request, boolean shouldEncrypt, int protocolVersion, String realUrl, Map<String, String> params, g postbody,
                               List<b> headers, StableCall[] stableCall, com.ss.ttnet.c.d timeout) throws Exception {
        if (TextUtils.isEmpty(realUrl)) {
            return null;
        }

        String result = null;

        try {
            LinkedHashMap<String, String> query = new LinkedHashMap<>();
            Pair<String, String> urlAndUri = UrlUtils.parseUrl(realUrl, query);
            String urlRoot = urlAndUri.first;
            String uri = urlAndUri.second;
            IExtendNetworkApi api = getApi(urlRoot);

            if (api != null) {
                b_2<String> call = null;

                // Any body, raw or multipart, goes through postBody, which takes neither form
                // params nor the timeout config. Only the form path passes the timeout, with an
                // empty map when params is null.
                if (postbody != null) {
                    call = api.postBody(shouldEncrypt, protocolVersion, uri, query, postbody, headers);
                } else {
                    call = api.doPost(shouldEncrypt, protocolVersion, uri, query, params == null ? new HashMap<>() : params, headers, timeout);
                }

                // The call is stored in the first slot of the caller's array before it runs, so
                // the caller holds it while the request is in flight.
                if (stableCall != null && stableCall.length > 0) {
                    stableCall[0] = new CallHolder(call);
                }

                q<String> response = call.a();

                if (response.d()) {
                    result = response.e();
                    NetworkUtils.syncServerTime(result);
                    reportResponseStatus(request, result);
                } else {
                    int status = response.b();
                    String reason = findHeaderValue(response.c(), "Reason-Phrase");
                    throw new HttpException(status, reason);
                }
            }
        } catch (Exception e) {
            throw e;
        }

        return result;
    }

    @Override
    public StreamResponse executeDownload(NetworkRequest request) throws Exception {
        if (request == null) {
            return null;
        }

        String url = request.getUrl();

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        List<b> headers = new ArrayList<b>();
        // The suffix is appended only to a non-empty cached value; otherwise User-Agent is still
        // added with that empty or null value.
        String userAgent = NetworkUtils.getCachedValue();

        if (!TextUtils.isEmpty(userAgent)) {
            userAgent += userAgentSuffix;
        }

        headers.add(new b("User-Agent", userAgent));

        if (request.getHeaders() != null) {
            for (NameValuePair header : request.getHeaders()) {
                // Unlike GET and POST, caller headers are copied without filtering empty names,
                // and they follow User-Agent in the list.
                headers.add(new b(header.getName(), header.getValue()));
            }
        }

        com.ss.ttnet.c.d timeoutConfig = buildTimeoutConfig(request);

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        Pair<String, String> urlRootAndUriPair = UrlUtils.parseUrl(url, params);
        String urlRoot = urlRootAndUriPair.first;
        String uri = urlRootAndUriPair.second;

        IExtendNetworkApi api = getApi(urlRoot);

        if (api != null) {
            b_2<f> call = api.downloadFile(request.shouldEncrypt(), request.getProtocolVersion(), uri, params,
                    headers, timeoutConfig);
            q<f> response = null;

            // Only a NullPointerException is swallowed here, turning into a null result; any other
            // exception propagates to the caller.
            try {
                response = call.a();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (response == null) {
                return null;
            }

            final q<f> finalResponse = response;
            f respBody = finalResponse.e();

            if (respBody != null) {
                // The returned object wraps this live stream without buffering; the caller reads
                // it and must call close, the only place the stream is closed here.
                final InputStream is = respBody.h_();
                StreamResponse result = new StreamResponse() {
                    @Override
                    public InputStream getInputStream() throws IOException {
                        return is;
                    }

                    @Override
                    public int getStatusCode() throws IOException {
                        // Status and headers are read lazily from the retained response on each
                        // call.
                        return finalResponse.b();
                    }

                    @Override
                    public String getHeader(String name) {
                        return findHeaderValue(finalResponse.c(), name);
                    }

                    @Override
                    public void close() {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };

                return result;
            }
        }

        return null;
    }

    /**
     * 持有发出的请求调用，供调用方通过 StableCall 数组取回
     */
    public static class CallHolder implements StableCall {
        /**
         * Package-visible field holding the call passed in by postRequest.
         */
        b_2 call;

        public CallHolder(b_2 call) {
            this.call = call;
        }
    }
}
