/*
 * Holds an account call's action type and the error details that a failed response writes back
 * onto it.
 */
package com.evsaria.sdk.account.model;

import android.text.TextUtils;

public abstract class BaseParams {

    public int type;

    public int errorCode;
    public String errorDescription;
    public String alertText;

    public String captcha;

    public BaseParams(int type){
        this.type = type;
    }

    /**
     * @return 给出验证码输入UI
     */
    public boolean needsCaptcha(){
        // Needs both one of the codes 1101, 1102 or 1103 and a non-empty captcha; either one alone
        // gives false.
        return (errorCode == 1101 ||
                errorCode == 1102 ||
                errorCode == 1103) &&
                !TextUtils.isEmpty(captcha);
    }
}
