/*
 * Turns a raw response string into an ApiResult holding a typed value.
 */
package com.evsaria.android.utils.json;

import com.evsaria.android.utils.ApiResult;

public interface ResultParser<T> {
    ApiResult<T> parse(String str);
}
