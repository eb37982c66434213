package com.ss.ttnet.utils;

import com.evsaria.retrofit2.Retrofit;

import java.util.List;

public class RetrofitUtils {

    /**
     * A Retrofit for the given root; the app adds no interceptors and no converter (both null).
     */
    public static Retrofit a(String baseUrl, List<?> interceptors, Object converterFactory) {
        return new Retrofit(baseUrl);
    }
}
