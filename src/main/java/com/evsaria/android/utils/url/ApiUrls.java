package com.evsaria.android.utils.url;

public class ApiUrls {
    public static final String apiHost = buildHttpsUrl("api.app.example");
    /**
     * Static fields initialise in text order, so apiHost must stay above this line or API_HOST
     * would be null.
     */
    public static final String API_HOST = apiHost;

    public static String buildHttpsUrl(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://");
        sb.append(str);
        sb.append("/");
        return sb.toString();
    }

    public static String buildHttpsBase(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://");
        sb.append(str);
        return sb.toString();
    }
}
