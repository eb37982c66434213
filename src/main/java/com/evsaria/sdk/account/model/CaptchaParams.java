/*
 * Request state for a captcha refresh; captcha5 receives the value the server sends back.
 */
package com.evsaria.sdk.account.model;

public class CaptchaParams extends BaseParams {

    public String captcha5;

    public CaptchaParams(int action){
        super(action);
    }
}
