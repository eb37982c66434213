/*
 * Stand-in for the account SDK's config reader (com.ss.android.account.AccountConfig): the error
 * mapper is the network of the config registered through com.ss.android.a.c.
 */
package com.ss.android.account;

import com.evsaria.sdk.account.ErrorMapper;
import com.ss.android.a.c;

public class AccountConfig {
    private static final AccountConfig INSTANCE = new AccountConfig();

    public static AccountConfig getInstance() {
        return INSTANCE;
    }

    public ErrorMapper getErrorMapper() {
        com.ss.android.AccountConfig config = c.get();
        return config == null ? null : config.getNetwork();
    }
}
