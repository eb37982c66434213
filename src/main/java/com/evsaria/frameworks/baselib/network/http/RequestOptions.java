package com.evsaria.frameworks.baselib.network.http;

/**
 * Options a caller may attach to a request as its extra info; the URL filter takes them along.
 */
public class RequestOptions {
}
