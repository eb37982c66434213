/*
 * Stand-in for the ttnet Retrofit fork's Retrofit. a(api) gives a proxy that reads the api's
 * annotations and sends each call with OkHttp: the request hook the app gave ttnet adds its
 * common params, cookies go through ttnet's cookie handler under the URL the app named, and
 * HostConfig picks the server the request really goes to.
 */
package com.evsaria.retrofit2;

import com.evsaria.frameworks.baselib.network.http.e;
import com.evsaria.retrofit2.b.aa;
import com.evsaria.retrofit2.b.ab;
import com.evsaria.retrofit2.b.f;
import com.evsaria.retrofit2.b.l;
import com.evsaria.retrofit2.b.s;
import com.evsaria.retrofit2.b.v;
import com.evsaria.retrofit2.b.z;
import com.evsaria.retrofit2.d.g;
import com.ss.ttnet.HostConfig;
import com.ss.ttnet.d_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class Retrofit {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String baseUrl;

    public Retrofit(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Every call on the proxy, including equals, hashCode and toString, goes to call() in this
     * stub, unlike Retrofit, which hands methods declared by Object to the proxy's own handling.
     */
    public <T> T a(Class<T> api) {
        return api.cast(Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api},
                (proxy, method, args) -> call(method, args)));
    }

    public static RequestBody body(g output) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return output.mimeType() == null ? null : MediaType.parse(output.mimeType());
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                output.a(sink.outputStream());
            }
        };
    }

    @SuppressWarnings("unchecked")
    private b_2<Object> call(Method method, Object[] args) throws IOException {
        String path = "";
        Map<String, String> query = Collections.emptyMap();
        Map<String, String> fields = Collections.emptyMap();
        boolean queryEncoded = false;
        boolean fieldsEncoded = false;
        List<com.evsaria.retrofit2.a.b> headers = Collections.emptyList();
        com.ss.ttnet.c.d options = null;
        g body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof ab) {
                    path = (String) args[i];
                } else if (annotation instanceof z) {
                    query = (Map<String, String>) args[i];
                    queryEncoded = ((z) annotation).a();
                } else if (annotation instanceof f) {
                    fields = (Map<String, String>) args[i];
                    fieldsEncoded = ((f) annotation).a();
                } else if (annotation instanceof l) {
                    headers = (List<com.evsaria.retrofit2.a.b>) args[i];
                } else if (annotation instanceof com.evsaria.retrofit2.b.d && args[i] instanceof com.ss.ttnet.c.d) {
                    options = (com.ss.ttnet.c.d) args[i];
                } else if (annotation instanceof com.evsaria.retrofit2.b.b) {
                    body = (g) args[i];
                } else if (annotation instanceof v) {
                    com.evsaria.retrofit2.d.c parts = new com.evsaria.retrofit2.d.c();
                    ((Map<String, g>) args[i]).forEach(parts::a);
                    body = parts;
                }
            }
        }

        HttpUrl.Builder url = HttpUrl.get(baseUrl + path).newBuilder();
        for (Map.Entry<String, String> param : query.entrySet()) {
            if (queryEncoded) {
                url.addEncodedQueryParameter(param.getKey(), param.getValue());
            } else {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        String named = url.build().toString();
        e.a<com.ss.ttnet.c.b> hook = d_2.getRequestHook();
        if (hook != null) {
            named = hook.a(named, false, body);
        }

        Request.Builder request = new Request.Builder().url(HostConfig.resolve(named));
        Map<String, List<String>> requestHeaders = new HashMap<>();
        for (com.evsaria.retrofit2.a.b header : headers) {
            String value = header.b() == null ? "" : header.b();
            request.addHeader(header.a(), value);
            requestHeaders.computeIfAbsent(header.a(), k -> new ArrayList<>()).add(value);
        }
        URI uri = URI.create(named);
        CookieHandler cookies = d_2.getCookieHandler();
        if (cookies != null) {
            for (Map.Entry<String, List<String>> cookie : cookies.get(uri, requestHeaders).entrySet()) {
                request.header(cookie.getKey(), String.join("; ", cookie.getValue()));
            }
        }
        // A method without the POST annotation goes out as a GET in this stub, whatever other
        // annotations it carries, and its field map is then not sent; Retrofit instead takes the
        // HTTP method from the method's annotation and rejects a method that names none.
        if (method.isAnnotationPresent(s.class)) {
            if (body != null) {
                request.post(body(body));
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    if (fieldsEncoded) {
                        form.addEncoded(field.getKey(), field.getValue());
                    } else {
                        form.add(field.getKey(), field.getValue());
                    }
                }
                request.post(form.build());
            }
        }

        OkHttpClient client = CLIENT;
        if (options != null) {
            OkHttpClient.Builder builder = CLIENT.newBuilder();
            if (options.k > 0) builder.connectTimeout(options.k, TimeUnit.MILLISECONDS);
            if (options.l > 0) builder.readTimeout(options.l, TimeUnit.MILLISECONDS);
            if (options.m > 0) builder.writeTimeout(options.m, TimeUnit.MILLISECONDS);
            client = builder.build();
        }
        OkHttpClient sender = client;
        Request built = request.build();
        boolean streaming = method.isAnnotationPresent(aa.class);
        return () -> {
            Response response = sender.newCall(built).execute();
            Headers received = response.headers();
            if (cookies != null) {
                cookies.put(uri, received.toMultimap());
            }
            List<com.evsaria.retrofit2.a.b> responseHeaders = new ArrayList<>();
            for (int i = 0; i < received.size(); i++) {
                responseHeaders.add(new com.evsaria.retrofit2.a.b(received.name(i), received.value(i)));
            }
            Object payload = streaming ? (com.evsaria.retrofit2.d.f) response.body()::byteStream : response.body().string();
            return new q<>(response.code(), responseHeaders, payload);
        };
    }
}
