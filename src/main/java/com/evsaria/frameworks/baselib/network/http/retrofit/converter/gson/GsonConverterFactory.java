package com.evsaria.frameworks.baselib.network.http.retrofit.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.evsaria.retrofit2.d.f;
import com.evsaria.retrofit2.d.g;
import com.evsaria.retrofit2.e;
import com.evsaria.retrofit2.n;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * A {@linkplain e.a converter} which uses GSON to
 * convert JSON to POJO for HTTP response and POJO to JSON for HTTP request bodies.
 * 需要后台数据使用JSON格式
 * 供前台传输一个POJO对象给后台
 */
public final class GsonConverterFactory extends e.a {
    /**
     * Create an instance using a default {@link Gson} instance for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        // Fails at creation, so converters never hold a null Gson.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    /**
     * Returns a converter that reads a response body into {@code type} with Gson.
     */
    @Override
    public e<f, ?> a(Type type, Annotation[] annotations, n retrofit) {
        // Both directions use the same Gson, so response parsing and request bodies share its
        // naming policy and registered type adapters.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    /**
     * Returns a converter that writes a value of {@code type} as a JSON request body with Gson.
     */
    @Override
    public e<?, g> a(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, n retrofit) {
        // The adapter is resolved once per converter, when the converter is created, not on every
        // body written.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
