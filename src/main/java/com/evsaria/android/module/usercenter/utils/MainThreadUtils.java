/*
 * Tells whether the calling thread is the main thread; a thread with no Looper gets false, because
 * myLooper() returns null there.
 */
package com.evsaria.android.module.usercenter.utils;

import android.os.Looper;

public class MainThreadUtils {

    /**
     * 判断是否是主线程
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
