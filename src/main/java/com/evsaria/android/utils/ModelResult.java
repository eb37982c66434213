/*
 * Repository-named factories over ApiResult's codes. getSuccess uses 0, and the error factories
 * use the network-error, network-unavailable and unknown codes. getDescription returns the
 * message.
 */
package com.evsaria.android.utils;

/**
 * The result the repositories build, under the names they use; an ApiResult for everyone else.
 */
public class ModelResult<T> extends ApiResult<T> {
    public ModelResult(int code, String message, T data) {
        super(code, message, data);
    }

    public static <T> ModelResult<T> getSuccess(String message, T data) {
        return new ModelResult<>(0, message, data);
    }

    public static <T> ModelResult<T> getError(int code, String message, T data) {
        return new ModelResult<>(code, message, data);
    }

    public static <T> ModelResult<T> getNetworkError() {
        return new ModelResult<>(CODE_NETWORK_ERROR, null, null);
    }

    public static <T> ModelResult<T> getNetworkNotAvailableError() {
        return new ModelResult<>(CODE_NETWORK_UNAVAILABLE, null, null);
    }

    /**
     * Shares CODE_UNKNOWN with ApiResult.error(), so a data error cannot be told apart from an
     * empty or unreadable answer by its code.
     */
    public static <T> ModelResult<T> getDataError() {
        return new ModelResult<>(CODE_UNKNOWN, null, null);
    }

    public String getDescription() {
        return getMessage();
    }
}
