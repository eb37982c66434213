/*
 * Fixes ResultDispatcher to TicketResponse results and adds no members of its own.
 */
package com.evsaria.sdk.account.callback;

import com.evsaria.sdk.account.ResultDispatcher;
import com.evsaria.sdk.account.api.response.TicketResponse;

public abstract class ChannelRequest extends
    ResultDispatcher<TicketResponse> {
	
}
