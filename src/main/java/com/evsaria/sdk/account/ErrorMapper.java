/*
 * Contract for turning numeric codes and thrown errors into messages or codes. Both message
 * methods may throw.
 */
package com.evsaria.sdk.account;

import android.content.Context;

import java.util.Map;

public interface ErrorMapper {
    String getErrorMessage(int code, String defaultMessage) throws Exception;
    String formatErrorMessage(int code, String defaultString, Map<String, String> params) throws Exception;
    int toErrorCode(Context context, Throwable error);
}
