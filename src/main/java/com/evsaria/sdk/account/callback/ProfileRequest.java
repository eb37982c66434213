/*
 * Binds DataResultDispatcher to a DataResponse of LoginParams, with LoginParams as the data type;
 * it adds no members.
 */
package com.evsaria.sdk.account.callback;

import com.evsaria.sdk.account.DataResultDispatcher;
import com.evsaria.sdk.account.api.response.DataResponse;
import com.evsaria.sdk.account.model.LoginParams;

public abstract class ProfileRequest extends
    DataResultDispatcher<DataResponse<LoginParams>, LoginParams> {
	
}
