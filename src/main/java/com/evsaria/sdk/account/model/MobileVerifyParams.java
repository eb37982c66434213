/*
 * Mobile-verification request state with action type 20; result holds the account parsed from a
 * successful response.
 */
package com.evsaria.sdk.account.model;

import com.evsaria.sdk.account.entity.AccountInfo;

public class MobileVerifyParams extends BaseParams implements ResultHolder {

    public String mobile;
    public String code;
    public String captcha3;
    /**
     * Null unless parsing succeeded.
     */
    public AccountInfo result;

    public MobileVerifyParams(String mobile, String code, String captcha3){
        super(20);
        this.mobile = mobile;
        this.captcha3 = captcha3;
        this.code = code;
    }

    @Override
    public AccountInfo getResult() {
        return result;
    }
}
