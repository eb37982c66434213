/*
 * Stand-in for the account SDK's config registry (com.ss.android.a.c): a(config) keeps the config
 * the app registers at start; the SDK's other config readers read it from here.
 */
package com.ss.android.a;

import com.ss.android.AccountConfig;

public class c {
    private static volatile AccountConfig config;

    public static void a(AccountConfig accountConfig) {
        config = accountConfig;
    }

    public static AccountConfig get() {
        return config;
    }
}
