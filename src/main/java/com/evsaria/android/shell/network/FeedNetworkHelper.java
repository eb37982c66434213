package com.evsaria.android.shell.network;

import com.evsaria.android.utils.ApiResult;
import com.evsaria.android.utils.json.ResultParser;
import com.evsaria.common.utility.Logger;
import com.ss.android.socialbase.basenetwork.HttpRequest;

/**
 * Sends a built request and turns its body into an ApiResult with the given parser. A null
 * request or a failed send gives a network error.
 */
public final class FeedNetworkHelper {

    private static final String logTag = "FeedNetworkHelper";

    private FeedNetworkHelper() {
    }

    public static <T> ApiResult<T> request(ResultParser<T> parser, HttpRequest request) {
        if (request == null) {
            return ApiResult.networkError();
        }
        try {
            return parser.parse(request.post());
        } catch (Exception e) {
            Logger.w(logTag, "request failed: " + e);
            return ApiResult.networkError();
        }
    }

    public static <T> ApiResult<T> doGet(ResultParser<T> parser, HttpRequest request) {
        if (request == null) {
            return ApiResult.networkError();
        }
        try {
            return parser.parse(request.get());
        } catch (Exception e) {
            Logger.w(logTag, "request failed: " + e);
            return ApiResult.networkError();
        }
    }

    /**
     * Only the status counts: the data is whether the server answered with success.
     */
    public static ApiResult<Boolean> requestStatus(ResultParser<?> parser, HttpRequest request) {
        ApiResult<?> result = request(parser, request);
        return ApiResult.withData(result, result.isSuccess());
    }
}
