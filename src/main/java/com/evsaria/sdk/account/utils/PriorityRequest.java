/*
 * Abstract BaseRequest that only forwards its identifier and priority; subclasses that use the
 * no-argument form get a null identifier.
 */
package com.evsaria.sdk.account.utils;

import com.evsaria.sdk.account.network.dispatcher.BaseRequest;
import com.evsaria.sdk.account.network.dispatcher.IRequest;

/**
 * description: 默认优先级的Request。
 */

public abstract class PriorityRequest extends BaseRequest {
    protected PriorityRequest(String identifier, IRequest.Priority priority) {
        super(identifier, priority);
    }

    /**
     * description: 默认优先级为NORMAL。
     */
    protected PriorityRequest() {
        this(null, IRequest.Priority.NORMAL);
    }
}
