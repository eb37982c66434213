/*
 * SMS-send request state with action type 24; the request's parseResponse fills result, which
 * callers read through ResultHolder.
 */
package com.evsaria.sdk.account.model;

import com.evsaria.sdk.account.entity.AccountInfo;

public class SmsSendParams extends BaseParams implements ResultHolder {

    public String mobile;
    public String code;
    public String captcha4;
    public AccountInfo result;

    public SmsSendParams(String mobile, String code, String captcha4){
        super(24);
        this.mobile = mobile;
        this.code = code;
        this.captcha4 = captcha4;
    }

    @Override
    public AccountInfo getResult() {
        return result;
    }
}
