/*
 * Stand-in for NetworkUtils of the base network library: keeps the check the app gives it for
 * whether a network is up.
 */
package com.evsaria.frameworks.baselib.network;

import android.content.Context;

public class NetworkUtils {
    private static volatile NetworkChecker networkChecker;

    public interface NetworkChecker {
        boolean isNetworkAvailable(Context context);
    }

    public static void setNetworkChecker(NetworkChecker checker) {
        networkChecker = checker;
    }
}
