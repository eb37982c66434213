/*
 * Stand-in for the ttnet Retrofit fork's mime helper: a(mimeType, fallback) is the charset the
 * mime type names ("...; charset=UTF-8"), or the fallback when it names none.
 */
package com.evsaria.retrofit2.d;

public class b {

    public static String a(String mimeType, String fallback) {
        if (mimeType != null) {
            for (String part : mimeType.split(";")) {
                String param = part.trim();
                if (param.regionMatches(true, 0, "charset=", 0, 8)) {
                    String charset = param.substring(8).trim().replace("\"", "");
                    if (!charset.isEmpty()) {
                        return charset;
                    }
                }
            }
        }
        return fallback;
    }
}
