package com.evsaria.frameworks.baselib.network.http.impl;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;

/**
 * The app's own cookie jar: the given store under the given policy.
 */
public class DelegateCookieStore extends CookieManager {
    public DelegateCookieStore(CookieStore store, CookiePolicy policy) {
        super(store, policy);
    }
}
