/*
 * Stand-in for the ttnet SDK's URL dispatcher. Once the app turns it on, it sends the URLs it is
 * given to the host HostConfig names; it keeps no list of server addresses.
 */
package com.ss.ttnet.a;

import android.content.Context;

import com.ss.ttnet.HostConfig;

import java.util.Collections;
import java.util.List;

public class a {
    private static final a INSTANCE = new a();
    private volatile boolean enabled;

    public static a a(Context context) {
        return INSTANCE;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public List<String> f() {
        return Collections.emptyList();
    }

    public String d(String url) {
        return enabled ? HostConfig.resolve(url) : url;
    }
}
