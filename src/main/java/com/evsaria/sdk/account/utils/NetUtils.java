/*
 * Maps a network Throwable to a negative int error code. It first asks the ErrorMapper from the
 * account config, then falls back to its own table of exception types. When a Context is passed
 * and the fallback code is -15 or -14, isNetworkAvailable is checked so that a lost connection is
 * reported as -12 instead.
 */
package com.evsaria.sdk.account.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evsaria.common.utility.Logger;
import com.evsaria.sdk.account.ErrorMapper;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;

public final class NetUtils {
    private static final String TAG = "NetUtils";

    /**
     * description: 转化网络异常为错误码。
     * @param context 当context非null时，自动根据当前网络状况转化错误码。
     * @param e 系统异常信息。
     */
    public static int toErrorCode(Context context, Throwable e) {
        int errorCode = -18;
        boolean found = false;

        ErrorMapper errorMapper = com.ss.android.account.AccountConfig.getInstance().getErrorMapper();
        if (errorMapper != null) {
            errorCode = errorMapper.toErrorCode(context, e);
            // Only a negative result from the mapper is accepted; zero or a positive value falls
            // through to the built-in table below, which overwrites it.
            if (errorCode < 0) {
                found = true;
            }
        }
        if (!found) {
            // Order matters: the more specific types are tested before IOException, so a
            // SocketTimeoutException yields -14 rather than the generic -15.
            if (e instanceof ConnectTimeoutException) {
                errorCode = -13;
            } else if (e instanceof SocketTimeoutException) {
                errorCode = -14;
            } else if (e instanceof SocketException) {
                Logger.v(TAG, "api socket exception: " + e);
                errorCode = -15;
            } else if (e instanceof SSLPeerUnverifiedException) {
                errorCode = -21;
                Logger.v(TAG, "api ssl exception: " + e);
            } else if (e instanceof IOException) {
                Logger.v(TAG, "api io exception: " + e);
                errorCode = -15;
            } else {
                errorCode = -18;
                Logger.w(TAG, "api exception: " + e);
            }
            //发生超时或IO异常时，判断当前是否网络断开了
            if (context != null && (errorCode == -15 || errorCode == -14)
                    && !isNetworkAvailable(context)) {
                errorCode = -12;
            }
        }
        return errorCode;
    }

    /**
     * description: 网络是否可用。
     * @param context Context
     * return false表示网络不可用，true表示网络可用。
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        // Any failure here, for example a null Context or a null ConnectivityManager, is caught
        // and reported as false.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isAvailable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return available;
    }
}
