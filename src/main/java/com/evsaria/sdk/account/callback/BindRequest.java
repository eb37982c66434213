/*
 * Binds DataResultDispatcher to a DataResponse of SmsSendParams, with SmsSendParams as the data
 * type; it adds no members.
 */
package com.evsaria.sdk.account.callback;

import com.evsaria.sdk.account.DataResultDispatcher;
import com.evsaria.sdk.account.api.response.DataResponse;
import com.evsaria.sdk.account.model.SmsSendParams;

public abstract class BindRequest extends
    DataResultDispatcher<DataResponse<SmsSendParams>, SmsSendParams> {
	
}
