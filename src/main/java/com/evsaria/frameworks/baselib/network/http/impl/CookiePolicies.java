/*
 * Re-exports java.net's policy that accepts every cookie.
 */
package com.evsaria.frameworks.baselib.network.http.impl;

import java.net.CookiePolicy;

public class CookiePolicies {
    public static final CookiePolicy ACCEPT_ALL = CookiePolicy.ACCEPT_ALL;
}
