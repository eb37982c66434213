/*
 * Declares host hooks for setting an adapter, reading a cookie key and debug logging.
 */
package com.evsaria.frameworks.baselib.network.http.cronet;

public interface ICronetDepend {
    void setAdapter(ICronetDepend adapter);

    String getSsCookieKey();

    boolean loggerDebug();

    void loggerD(String tag, String content);
}
