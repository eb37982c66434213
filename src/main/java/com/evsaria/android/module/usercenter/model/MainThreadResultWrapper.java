/*
 * Carries one model result together with a numeric id and a result type code, so a receiver can
 * tell which user-center operation produced the ApiResult. Values are set only through the
 * constructor, and there are no setters.
 */
package com.evsaria.android.module.usercenter.model;

import com.evsaria.android.utils.ApiResult;

public class MainThreadResultWrapper<T>{

    private long id;
    private ApiResult<T> modelResult;
    /**
     * Expected to hold one of the ModelResultType codes, 1 to 4; the constructor does not check
     * the value.
     */
    private int resultType;

    public MainThreadResultWrapper(long id, ApiResult<T> modelResult, int resultType) {
        this.id = id;
        this.modelResult = modelResult;
        this.resultType = resultType;
    }

    public int getResultType() {
        return resultType;
    }

    public long getId() {
        return id;
    }

    public ApiResult<T> getModelResult() {
        return modelResult;
    }

    /**
     * 结果类型
     */
    public static class ModelResultType {
        public static final int MODEL_RESULT_USER_MODIFY = 1;
        public static final int MODEL_RESULT_USER_FOLLOWING_USER = 2;
        public static final int MODEL_RESULT_USER_FOLLOWING_HASH_TAG = 3;
        public static final int MODEL_RESULT_USER_FOLLOWER_LIST = 4;
    }


}
