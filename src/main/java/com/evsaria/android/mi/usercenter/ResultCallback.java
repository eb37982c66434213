/*
 * Generic callback handed an ApiResult parameterized by T.
 */
package com.evsaria.android.mi.usercenter;

import com.evsaria.android.utils.ApiResult;

public interface ResultCallback<T> {

    void onResult(final ApiResult<T> result);
}
