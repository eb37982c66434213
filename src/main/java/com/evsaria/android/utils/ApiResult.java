package com.evsaria.android.utils;

/**
 * Outcome of a call: a status code (0 is success), the message that came with it, and the data.
 * Codes from 10000000 up are the app's own: network error, network unavailable, unknown error
 * (also an empty or unreadable answer), no more content.
 */
public class ApiResult<T> {
    public static final int CODE_NETWORK_ERROR = 10000000;
    public static final int CODE_NETWORK_UNAVAILABLE = 10000001;
    public static final int CODE_UNKNOWN = 10000002;
    public static final int CODE_NO_MORE = 10000003;

    private final int code;
    private final String message;
    private final T data;
    // every result carries one: the list view models write whether more pages follow into it
    private Extra extra = new Extra();

    public ApiResult(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * What a list result carries beside its data: whether more pages follow, and a payload the
     * view models tag results with.
     */
    public class Extra {
        public Object payload;
        public boolean hasMore;

        public Object getValue() {
            return payload;
        }

        public void setValue(Object value) {
            payload = value;
        }
    }

    public static <T> ApiResult<T> success(String message, T data) {
        return new ApiResult<>(0, message, data);
    }

    public static <T> ApiResult<T> create(String message, T data) {
        return success(message, data);
    }

    public static <T> ApiResult<T> error(int code, String message, T data) {
        return new ApiResult<>(code, message, data);
    }

    public static <T> ApiResult<T> create(int code, String message, T data) {
        return error(code, message, data);
    }

    public static <T> ApiResult<T> failure(int code, String message, T data) {
        return error(code, message, data);
    }

    public static <T> ApiResult<T> of(int code, T data) {
        return new ApiResult<>(code, null, data);
    }

    public static <T> ApiResult<T> error() {
        return new ApiResult<>(CODE_UNKNOWN, null, null);
    }

    public static <T> ApiResult<T> failure() {
        return error();
    }

    public static <T> ApiResult<T> invalid() {
        return error();
    }

    public static <T> ApiResult<T> empty() {
        return error();
    }

    public static <T> ApiResult<T> emptyResult() {
        return error();
    }

    public static <T> ApiResult<T> networkError() {
        return new ApiResult<>(CODE_NETWORK_ERROR, null, null);
    }

    /**
     * The same code, message and extra with other data.
     */
    public static <T> ApiResult<T> withData(ApiResult<?> result, T data) {
        ApiResult<T> copy = new ApiResult<>(result.code, result.message, data);
        copy.extra = ((ApiResult) result).extra;
        return copy;
    }

    public static <T> ApiResult<T> replaceData(ApiResult<?> result, T data) {
        return withData(result, data);
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }

    public String errorMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public T data() {
        return data;
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }
}
