/*
 * Binds DataResultDispatcher to a DataResponse of CaptchaParams, with CaptchaParams as the data
 * type; it adds no members.
 */
package com.evsaria.sdk.account.callback;

import com.evsaria.sdk.account.DataResultDispatcher;
import com.evsaria.sdk.account.api.response.DataResponse;
import com.evsaria.sdk.account.model.CaptchaParams;

public abstract class LogoutRequest extends
    DataResultDispatcher<DataResponse<CaptchaParams>, CaptchaParams> {
	
}
