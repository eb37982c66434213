/*
 * Hooks into request building through the a overloads of the interface it implements. One overload
 * passes the URL and proxy flag to t.a. Another has the NetworkAdapter append an MD5 of the
 * request body as "d". a() runs setup that needs the app's Context. The two overloads that take a
 * response object do nothing.
 */
package com.ss.android.socialbase.basenetwork_ttnet.core;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.common.a_2;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.t;
import com.ss.android.socialbase.basenetwork_ttnet.adapter.NetworkAdapter;
import com.evsaria.common.utility.DigestUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NetworkInterceptor implements com.evsaria.frameworks.baselib.network.http.e.a<com.ss.ttnet.c.b> {

    private NetworkAdapter adapter;

    public NetworkInterceptor(NetworkAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void a(String url, Throwable exception, long start, com.ss.ttnet.c.b response) {
    }

    @Override
    public void a(String url, long start, com.ss.ttnet.c.b response) {
    }

    @Override
    public String a(String url, boolean isProxy) {
        // A null URL is returned as null without calling t.a.
        return url != null ? t.a(url, isProxy) : url;
    }

    @Override
    public String a(String url, boolean needCache, Object... args) {
        // With no adapter, the url is returned untouched.
        if (adapter != null) {
            String targetUrl = null;

            // add the md5 of the request body as the 'd' param
            Map<String, String> extra = new HashMap<>();
            // Only the first argument is looked at. A d.g is written into memory and then hashed,
            // a byte[] is hashed directly, and any other type, or no argument, adds nothing.
            // Identical bodies therefore always give the same "d" value.
            if (args != null && args.length > 0 && args[0] != null) {
                if (args[0] instanceof com.evsaria.retrofit2.d.g) {
                    com.evsaria.retrofit2.d.g mr = (com.evsaria.retrofit2.d.g) args[0];
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        // The whole body is buffered in memory to hash it. An IOException is
                        // printed, and the request goes on without "d".
                        mr.a(baos);
                        String md5 = DigestUtils.md5Hex(baos.toByteArray());
                        extra.put("d", md5);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (args[0] instanceof byte[]) {
                    String md5 = DigestUtils.md5Hex((byte[]) args[0]);
                    extra.put("d", md5);
                }
            }
            // The extra map is passed even when it is empty; needCache plays no part in the
            // result.
            targetUrl = adapter.appendParams(url, extra);

            // check target url
            if (!TextUtils.isEmpty(targetUrl)) {
                return targetUrl;
            }
        }
        return url;
    }

    @Override
    public void a() {
        // 做外部依赖的初始化的工作
        if (adapter != null) {
            // Setup runs only when the adapter, its config and the config's Context are all
            // present; otherwise the call does nothing. The context is passed to
            // com.ss.android.deviceregister.a_2.a before AppLog.q() is called.
            a_2 config = adapter.getAppConfig();
            if (config != null) {
                Context context = config.a();
                if (context != null) {
                    com.ss.android.deviceregister.a_2.a(context);
                    AppLog.q();
                }
            }
        }
    }
}
