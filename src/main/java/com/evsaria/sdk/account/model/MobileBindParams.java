/*
 * Mobile-binding request state with action type 10; the request's parseResponse stores the parsed
 * account in result, which ResultHolder exposes.
 */
package com.evsaria.sdk.account.model;

import com.evsaria.sdk.account.entity.AccountInfo;

public class MobileBindParams extends BaseParams implements ResultHolder {

    public String mobile;
    public String code;
    public String password;
    public String captcha2;
    public int unbindExist;
    /**
     * Stays null until a successful response that has a data object is parsed.
     */
    public AccountInfo result;

    public MobileBindParams(String mobile, String code, String password, String captcha2,
                            int unbindExist){
        super(10);
        this.mobile = mobile;
        this.code = code;
        this.captcha2 = captcha2;
        this.password = password;
        this.unbindExist = unbindExist;
    }

    @Override
    public AccountInfo getResult() {
        return result;
    }
}
