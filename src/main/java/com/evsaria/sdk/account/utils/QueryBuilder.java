/*
 * Collects name/value pairs and appends them, URL-encoded as UTF-8, to an optional base URL, and
 * toString returns the same result as build. Parameters are kept in a HashMap, so a repeated name
 * keeps only its last value. The pairs come out in the map's iteration order, not the order they
 * were added.
 */
package com.evsaria.sdk.account.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * description: 构造网络请求的URL。
 */
@Deprecated
public class QueryBuilder {
    private final Map<String, String> params;
    private String baseUrl;

    public QueryBuilder() {
        this.params = new HashMap();
        this.baseUrl = null;
    }

    public QueryBuilder(String baseUrl) {
        this.params = new HashMap();
        this.baseUrl = baseUrl;
    }

    /**
     * description: 新增一个参数。
     * @param name  属性。
     * @param value 属性的值。
     */
    public void addParam(String name, String value) {
        this.params.put(name, value);
    }

    public String build() {
        String requestUrl;
        if (this.params.isEmpty()) {
            requestUrl = this.baseUrl;
        } else {
            requestUrl = encodeParams(this.params, "UTF-8");
            // A null or empty base yields just the encoded query string.
            if (this.baseUrl != null && this.baseUrl.length() != 0) {
                // If the base already contains the character with code 63, the pairs are joined on
                // with '&' instead of '?'.
                if (this.baseUrl.indexOf(63) >= 0) {
                    requestUrl = this.baseUrl + "&" + requestUrl;
                } else {
                    requestUrl = this.baseUrl + "?" + requestUrl;
                }
            }
        }
        return requestUrl;
    }

    /**
     * description: 将表单参数编码为字符串。
     * @param params  待编码的参数。
     * @param charset 编码。
     */
    public static String encodeParams(Map<String, String> params, String charset) {
        StringBuilder queryString = new StringBuilder();
        Iterator iterator = params.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry param = (Map.Entry) iterator.next();
            String name = urlEncode((String) param.getKey(), charset);
            String value = (String) param.getValue();
            // A null value is written as an empty value, so key k gives "k=".
            if (value != null) {
                value = urlEncode(value, charset);
            } else {
                value = "";
            }

            if (queryString.length() > 0) {
                queryString.append("&");
            }

            queryString.append(name);
            queryString.append("=");
            queryString.append(value);
        }

        return queryString.toString();
    }

    /**
     * description: 将字符串参数进行URL编码。
     * @param charset 为null时默认使用ISO-8859-1。
     */
    private static String urlEncode(String value, String charset) {
        try {
            // A null charset falls back to ISO-8859-1; an unknown charset name is rethrown as an
            // IllegalArgumentException.
            charset = charset == null ? "ISO-8859-1" : charset;
            return URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return this.build();
    }
}
