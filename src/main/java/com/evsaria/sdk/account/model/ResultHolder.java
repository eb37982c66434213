/*
 * Lets callers read the parsed AccountInfo from any params type that carries one.
 */
package com.evsaria.sdk.account.model;

import com.evsaria.sdk.account.entity.AccountInfo;

public interface ResultHolder {
    AccountInfo getResult();
}
