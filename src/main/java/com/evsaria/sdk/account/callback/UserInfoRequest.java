/*
 * Binds DataResultDispatcher to a DataResponse of MobileBindParams, with MobileBindParams as the
 * data type; it adds no members.
 */
package com.evsaria.sdk.account.callback;

import com.evsaria.sdk.account.DataResultDispatcher;
import com.evsaria.sdk.account.api.response.DataResponse;
import com.evsaria.sdk.account.model.MobileBindParams;

public abstract class UserInfoRequest extends
    DataResultDispatcher<DataResponse<MobileBindParams>, MobileBindParams> {

}
