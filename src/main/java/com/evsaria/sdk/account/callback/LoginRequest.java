/*
 * Binds DataResultDispatcher to a DataResponse of MobileVerifyParams, with MobileVerifyParams as
 * the data type; it adds no members.
 */
package com.evsaria.sdk.account.callback;

import com.evsaria.sdk.account.DataResultDispatcher;
import com.evsaria.sdk.account.api.response.DataResponse;
import com.evsaria.sdk.account.model.MobileVerifyParams;

public abstract class LoginRequest extends
    DataResultDispatcher<DataResponse<MobileVerifyParams>, MobileVerifyParams> {
	
}
