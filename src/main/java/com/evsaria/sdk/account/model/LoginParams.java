/*
 * Login request state: credentials plus flags and mode, with the action copied into both type and
 * type2.
 */
package com.evsaria.sdk.account.model;

public class LoginParams extends BaseParams {

    public String account;
    public String password;
    public String dialogTips;
    public int type2;
    public int timeout;
    public String tag;
    public int flags;

    public int mode = -1;

    public LoginParams(String account, String password, int action, int flags, int mode){
        super(action);
        this.account = account;
        this.password = password;
        this.type2 = action;
        // These are fixed defaults, because the constructor takes no timeout or tag.
        this.timeout = 30;
        this.tag = "";
        this.flags = flags;
        this.mode = mode;
    }
}
